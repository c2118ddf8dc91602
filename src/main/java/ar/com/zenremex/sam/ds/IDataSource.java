package ar.com.zenremex.sam.ds;

import ar.com.zenremex.sam.TransactionException;

/**
 * Interface and funcionalidad del Data Source Singleton
 * 
 *
 */
public interface IDataSource {
    
    /**
     * Inicializacion del data source (se llama despues del create)
     * 
     * @throws ar.com.zenremex.sam.TransactionException
     */
    void init() throws TransactionException;

    /**
     * Obtiene un objeto del pool
     * 
     * @throws ar.com.zenremex.sam.TransactionException
     */
    Object borrowObject() throws TransactionException;

    /**
     * Devuelve un objeto al pool
     * @param obj
     * @throws TransactionException
     */
    void returnObject(Object obj) throws TransactionException;

    /**
     * Obtiene el numero de conexiones activas
     */
    int getNumActive() throws UnsupportedOperationException;
    
    /**
     * Obtiene el numero de conexiones inactivas
     */
    int getNumIdle() throws UnsupportedOperationException;
    
    /**
     * Limpieza del Data Source, si se llama cuando hay conecciones tomadas
     * el comportamiento es indefinido
     * @throws ar.com.zenremex.sam.TransactionException
     */
    void clear() throws TransactionException;

    /**
     * Destruccion/limpieza del data source
     */
    void destroy();

	/**
     * Obtiene un objeto del pool
     * 
     * @throws ar.com.zenremex.sam.TransactionException
     */
    Object borrowObject(String subDataSourceName) throws TransactionException;

    /**
     * Devuelve un objeto al pool
     * @param subDataSourceName
     * @param obj
     * @throws TransactionException
     */
    void returnObject(String subDataSourceName, Object obj) throws TransactionException;

    /**
     * Obtiene el numero de conexiones activas
     */
    int getNumActive(String subDataSourceName) throws UnsupportedOperationException;
    
    /**
     * Obtiene el numero de conexiones inactivas
     */
    int getNumIdle(String subDataSourceName) throws UnsupportedOperationException;
    
    /**
     * Limpieza del Data Source, si se llama cuando hay conecciones tomadas
     * el comportamiento es indefinido
     * @throws ar.com.zenremex.sam.TransactionException
     */
    void clear(String subDataSourceName) throws TransactionException;

    /**
     * Destruccion/limpieza del data source
     */
    void destroy(String subDataSourceName);
}
