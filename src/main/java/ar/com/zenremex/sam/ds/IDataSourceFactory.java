package ar.com.zenremex.sam.ds;

import ar.com.zenremex.sam.TransactionException;

import java.util.Properties;

/**
 * Interfaz de todas las fabricas de <code>DataSourceFactory</code>.
 * 
 */
public interface IDataSourceFactory {

    /**
     * Crea y retorna un <code>IDataSource</code>.
     * 
     * @param props
     * @return Un nuevo IDataSource
     * @throws TransactionException
     */
    public IDataSource createDataSource(Properties props)
            throws TransactionException;

    /**
     * Setea el nombre del <code>IDataSourceFactory</code>.
     * 
     * @param name Nombre
     */
    public void setName(String name);

    /**
     * Obtiene el nombre del <code>IDataSourceFactory</code>.
     * 
     * @return Nombre
     */
    public String getName();

    /**
     * Obtiene <i>instance</i>.
     * 
     * @return valor de instance
     */
    public String getInstance();

    /**
     * Setea <i>instance</i>.
     * 
     * @param instance Nuevo valor de instance
     */
    public void setInstance(String instance);
    
    /**
     * Setea el cifrador de este <code>IDataSourceFactory</code>.
     * 
     * @param cipher cifrador a asociar
     */    
    public void setCipher(IDataSourceCipher cipher);
        
    /**
     * Obtiene el cifrador de este <code>IDataSourceFactory</code>.
     * 
     * @return cifrador asociado
     */    
    public IDataSourceCipher getCipher();

}
