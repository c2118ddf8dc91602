/*
 * Builds an IContext from a request object and a user-info map, and holds a reference to its
 * IContextManager.
 */
package ar.com.zenremex.sam;

import java.util.Map;

public interface IContextFactory {
	public IContext createContext(Object req,Map userInfo) throws TransactionException;

    public void setContextManager(IContextManager manager);

    public IContextManager getContextManager();
}
