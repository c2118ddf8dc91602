/*
 * Declares a named transaction unit bound to an ITransactionManager, which is initialized, run
 * against an IContext with a parameter, and destroyed.
 */
package ar.com.zenremex.sam;

public interface ITransaction {
	public void init()  throws TransactionException;
	public void execute(IContext context, 
						Object parameter,
						IExecutionContext executionContext)  throws TransactionException;
	public void execute(IContext context, 
			Object parameter)  throws TransactionException;

	public void setName(String name);
	public String getName();
	public void setTransactionManager(ITransactionManager transactionManager);
	public ITransactionManager getTransactionManager();

	/**
	 * Builds the IExecutionContext that the three-argument execute accepts; its destroy method
	 * takes the context and a success flag.
	 */
	public IExecutionContext createExecutionContext(IContext context) throws TransactionException;
	public Class getParameterType();
	public Class getTransactionType();
    public void destroy() throws TransactionException;
}
