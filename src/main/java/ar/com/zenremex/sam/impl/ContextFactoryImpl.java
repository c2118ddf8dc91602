/*
 * Builds contexts by reflection. createContext looks up a constructor taking three Strings on the
 * configured class, which is ContextImpl unless setClazzContextImpl replaced it. It passes that
 * constructor the linked manager's service access manager key, the user and the password.
 * setContextManager must be called first, or the null manager fails the call.
 */
package ar.com.zenremex.sam.impl;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.TransactionException;

import java.lang.reflect.Constructor;
import java.util.Map;

public class ContextFactoryImpl extends AbstractContextFactory
{
	Class clazzContextImpl = ContextImpl.class;
	
	public ContextFactoryImpl()
	{
	}
	
	/* (non-Javadoc)
	 * @see ar.com.zenremex.sam.IContextFactory#createContext(java.lang.Object, java.util.Map)
	 */
	public IContext createContext(Object id, Map parameters) 
						throws TransactionException
	{
		IContext ctx = null;
		
		try {
			Class[] parameterTypes = new Class[] {String.class, String.class, String.class};
			
			Object[] initArgs = new Object[] {
												getContextManager().getServiceAccessManagerKey(), 
												getUser(id, parameters),
												getPassword(id, parameters)
											 };
			
			Constructor construct = clazzContextImpl.getConstructor(parameterTypes);
			
			ctx = (IContext)construct.newInstance(initArgs);
		} catch( Exception e ) {
			// Every failure is rethrown as TransactionException carrying the cause's message,
			// including a missing constructor, a null manager or a constructor exception.
			throw new TransactionException(e.getMessage(), e);
		}
		
		return ctx;
	}

	/**
	 * The USER entry wins; otherwise id becomes text, e.g. id 42 gives "42" and a null id gives
	 * "null".
	 */
	protected String getUser(Object id, Map parameters)
	{
		String user = (String)parameters.get("USER");
		if (user == null)
			user = String.valueOf(id);
		return user;
	}
	
	/**
	 * Returns null when PASSWORD is absent, and ContextImpl then stores no default password.
	 */
	protected String getPassword(Object id, Map parameters)
	{
		String password = (String)parameters.get("PASSWORD");
		return password;
	}

	protected void setClazzContextImpl(Class clazzContextImpl)
	{
		this.clazzContextImpl = clazzContextImpl;
	}
}
