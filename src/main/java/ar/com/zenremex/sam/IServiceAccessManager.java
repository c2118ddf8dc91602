package ar.com.zenremex.sam;

import ar.com.zenremex.sam.ds.IDataSourceFactoryManager;

/**
 * Entry point: holds the transaction managers, the context manager and the data-source factories.
 * execute routes a named transaction.
 */
public interface IServiceAccessManager {
	public void init()  throws TransactionException;
	public void setContextManager(IContextManager contextManager);
	public IContextManager getContextManager();
	public void setDataSourceFactoryManager(IDataSourceFactoryManager dataSourceFactoryManager);
	public IDataSourceFactoryManager getDataSourceFactoryManager();
	public IDataSourceManager		getDataSourceManager() ;
	public void addTransactionManager(ITransactionManager transactionManager);
	public ITransactionManager getTransactionManager(String name)  throws TransactionException;
	public ITransactionManager getTransactionManager()  throws TransactionException;
	public void execute(String name, IContext context,Object parameter) throws TransactionException;
	public void destroy();
    /**
     * Set de la clave del SAM a la cual esta asociado.
     * @param serviceAccessManagerKey String que contiene la clave a utilizar al crear.
     */
    public void setServiceAccessManagerKey(String serviceAccessManagerKey);
    
    /**
     * Get de la clave del SAM a la cual esta asociado.
     * @return La clave a utilizar.
     */
    public String getServiceAccessManagerKey();
}
