package ar.com.zenremex.sam.ds;

import ar.com.zenremex.sam.TransactionException;

import java.util.Map;

/**
 * Interfaz para un <code>DataSourceManager</code>.
 * 
 */
public interface IDataSourceFactoryManager {

    /**
     * Inicializa todos los <code>DataSourceFactory</code>.
     * 
     * @throws TransactionException
     */
    public void init() throws TransactionException;

    /**
     * Registra un <code>globalDataSourceFactory</code>.
     * 
     * @param factory Factory a registrar.
     */
    public void registerGlobalDataSourceFactory(IDataSourceFactory factory);

    /**
     * Remueve un <code>globalDataSourceFactory</code>.
     * 
     * @param name Nombre del factory
     */
    public void removeGlobalDataSourceFactory(String name);

    /**
     * Obtiene un <code>globalDataSourceFactory</code>.
     * 
     * @param name Nombre del factory
     * @return Factory
     */
    public IDataSourceFactory getGlobalDataSourceFactory(String name);

    /**
     * Obtiene todos los <code>globalDataSourceFactory</code>.
     * 
     * @return Todos los factories
     */
    public Map getGlobalDataSourceFactories();

    /**
     * Registra un <code>userDataSourceFactory</code>.
     * 
     * @param factory Factory a registrar.
     */
    public void registerUserDataSourceFactory(IDataSourceFactory factory);

    /**
     * Remueve un <code>userDataSourceFactory</code>.
     * 
     * @param name Nombre del factory
     */
    public void removeUserDataSourceFactory(String name);

    /**
     * Obtiene un <code>userDataSourceFactory</code>.
     * 
     * @param name Nombre del factory
     * @return Factory
     */
    public IDataSourceFactory getUserDataSourceFactory(String name);

    /**
     * Obtiene todos los <code>userDataSourceFactories</code>.
     * 
     * @return Todos los factories
     */
    public Map getUserDataSourceFactories();

    /**
     * Destruye todos los <code>globalDataSources</code>.
     * 
     * @throws TransactionException
     */
    public void destroy() throws TransactionException;

}
