/*
 * Declares a named registry of ITransaction instances that runs them by name against an IContext
 * and a parameter, optionally with an IExecutionContext built by createExecutionContext. It also
 * links back to its IServiceAccessManager and holds an IConvertionManager.
 */
package ar.com.zenremex.sam;

import ar.com.zenremex.sam.converter.IConvertionManager;

public interface ITransactionManager {
	public void init()  throws TransactionException;
	public void execute(String name, IContext context,Object parameter) throws TransactionException;
	public void execute(String name, IContext context,Object parameter,IExecutionContext executionContext) throws TransactionException;
	
	public void registerTransaction(ITransaction transaction);
	public IExecutionContext createExecutionContext(String name,IContext context)  throws TransactionException;
	/**
	 * Takes the target class, the source value and a fallback value, and may raise
	 * TransactionException.
	 */
	public Object convert(Class t,Object s,Object defaultVal) throws TransactionException;
	public Class getParameterType(String name);
	public Class getTransactionType(String name);
	public void removeTransaction(String name);
    public void setServiceAccessManager(IServiceAccessManager serviceAccessManager);
    public IServiceAccessManager getServiceAccessManager();
    public void setConvertionManager(IConvertionManager convertionManager);
    public IConvertionManager getConvertionManager();
    public void setName(String name);
    public String getName();
    /**
     * The timeout is kept as a String, not as a number.
     */
    public String getTimeout();
    public void setTimeout(String timeout);
    public String[] getTransactionNames();
    public void destroy();
}
