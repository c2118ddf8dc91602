package ar.com.zenremex.sam.impl;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.IDataSourceManager;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.ds.IDataSource;
import ar.com.zenremex.sam.ds.IDataSourceFactory;
import ar.com.zenremex.sam.factory.SAMReference;

import java.io.Serializable;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementación del data source manager (factory).
 * Esta implementación es synchronized porque se puede acceder desde hilos
 * distintos simultáneamente.
 *
 * El dataSource manager permite que los users creen sus propios datasources sin
 * afectarse mutuamente y entregando a las transacciones distintos data
 * sources en función del usuario.
 *
 * El acceso a la base de datos es sincronizado por transacción. Si un usuario desea
 * acceder a la base de manera concurrente, deberá crear dos contextos distintos,
 * uno por cada hilo.
 */
public class DataSourceManagerImpl implements IDataSourceManager, Serializable {
	/**
	 * Datasources are created once per name and cached. Hashtable makes single calls thread-safe,
	 * and multi-step work locks on this.
	 */
	private static final long serialVersionUID = 781844674012003839L;

	/**
     * Logger
     */
    private static final Log log = LogFactory.getLog(DataSourceManagerImpl.class);

    /** Hash con los DS creados clave= nombre, value= DS ya init() */
    protected Map dataSources;    
    /* Key of the ServiceAccessManager associated with this manager */
    protected String samKey=null;
    
    public DataSourceManagerImpl(String samKey)
    {
        this.samKey=samKey;
        this.dataSources = new Hashtable();
    }

    /**
     * Devuelve el datasource asociado al nombre.
     * Si no existe un datasource para ese nombre lo crea.
     *
     * @param dataSourceName nombre del DS
     * @exception TransactionException si hubo algun error en validaciones
     *
     * @return IDataSource ya inicializado
     */
    public IDataSource getDataSource( String dataSourceName ) throws TransactionException {
        // Log label: "Global" only for this exact class, "User" for any subclass.
        String cartelBusqueda=" ("+((this.getClass().equals(DataSourceManagerImpl.class))?"Global":"User")+"DSs)";
        log.debug("DataSource requested. name: " + dataSourceName + cartelBusqueda);
        
        // First read is done without the lock. A Hashtable lookup is itself thread-safe.
        IDataSource ds = (IDataSource)dataSources.get(dataSourceName);

        if(ds == null) {
            synchronized(this) {
                // Read again under the lock so two threads cannot both create the same name.
                ds = (IDataSource)dataSources.get(dataSourceName);
                if(ds == null) {
                    // Can return null when no factory matches. Nothing is cached then, so the next
                    // call repeats the factory lookup.
                    ds = this.createDataSource(dataSourceName);                                
                }
            }
        }
        
        if ( ds == null )  {
            log.info("DataSource could not be created for: " + dataSourceName + cartelBusqueda );
        } else  {
            log.info("returning DataSource. name: " + dataSourceName + cartelBusqueda);
        }
        
        return ds;
    }

    /**
     * Crea un DS utilizando la factory registrada en el sam.
     * Luego de crear el DS lo inicializa y lo registra en el mapa para ser
     * reutilizado.
     * En este manager los datasources se acceden de forma sincronizada!
     *
     * @param name nombre del DS
     * @return IDataSource creado y registrado
     */
    protected IDataSource createDataSource( String name ) throws TransactionException {
        IServiceAccessManager serviceAccessManager = null;
        IDataSource ds = null;
        
        try {
            serviceAccessManager=SAMReference.getSAM(this.samKey);
        } catch (GeneralException e) {
            throw new TransactionException("No se puede recuperar el objeto SAM: "+e.getMessage(),e);            
        }
        
        // Global factories win. User factories are tried only when no global factory matches the
        // name.
        IDataSourceFactory factory = serviceAccessManager.getDataSourceFactoryManager().getGlobalDataSourceFactory( name );
        if(factory == null){
            log.warn("Trying user factories");
            factory = serviceAccessManager.getDataSourceFactoryManager().getUserDataSourceFactory(name); 
            if(factory == null) {            
                log.warn("There is no Global and Users factory for: "+ name);
                return null;
            }
        }
        
        log.debug("creando DataSource '" + name + "' with the factory: " + factory);
        
        // Always empty: the factory gets no settings from here.
        Properties dbProps = new Properties();
        try
        {
            ds = factory.createDataSource(dbProps);
        }
        catch (Exception ex) {
            throw new TransactionException("Error while creating a DataSource. name: " + name, ex);
        }

        // init runs before caching, so a failing init leaves no entry and the next request tries
        // again.
        ds.init();
        this.dataSources.put(name, ds);

        log.info("DataSource '" +name+ "' creado exitosamente.");

        return ds;
    }

    /**
     * @return mapa con todos los DSs administrados por la instancia.
     */
    public Map getDataSources() {
        // Read-only view backed by the live map, so it reflects later changes. Iterating it while
        // another thread changes the map can throw ConcurrentModificationException.
        return Collections.unmodifiableMap(this.dataSources);
    }

    /**
     * Limpia DS.
     *
     * @param name nombre del DS a limpiar
     */
    public void clearDataSource(String name) throws TransactionException {
        log.info("invoking clear for the DataSource: " + name);

        // An unknown name gives a null here, which surfaces as a TransactionException.
        try {
            ((IDataSource)this.dataSources.get(name)).clear();
        } catch ( Exception e ) {
            throw new TransactionException("Error while calling clear on the DataSource: " + name, e);
        }

        log.info("DataSource cleared successfully.");
    }

    /**
     * Limpia todos los DS.
     * Este método es synchronized porque se está obligado a clerear todos los
     * datasources a la vez, porque no se puede hacer un closing handshaking sin
     * sincronizar los hilos.
     */
    public void clearAllDataSources() {
        log.info("clearing all DataSources.");

        // The lock keeps creation and destruction from changing the map during iteration.
        synchronized( this ) {
            Iterator iter = this.dataSources.keySet().iterator();

            while ( iter.hasNext() )  {
                String name = null;

                // A failure on one datasource is logged, and the rest are still cleared.
                try {
                    name = (String)iter.next();

                    IDataSource ds = (IDataSource)this.dataSources.get(name);

                    log.info("invoking clear on: " + name);
                    ds.clear();
                    log.info("clear executed.");

                } catch ( Exception e ) {
                    log.error("Error while clearing DataSource: " + name, e);
                }
            }
        }

        log.info("all DataSources cleared ok.");
    }

    /**
     * Destruye DS.
     *
     * @param name nombre del DS a destruir
     */
    public void destroyDataSource(String name) throws TransactionException {
        String cartelBusqueda=" ("+((this.getClass().equals(DataSourceManagerImpl.class))?"Global":"User")+"DSs)";
        synchronized(this) {
            log.debug("Destroying DataSource '" + name + "'"+cartelBusqueda);

            // Removed before destroy, so the entry is gone even if destroy throws. An unknown name
            // ends in a TransactionException.
            IDataSource ds = (IDataSource)this.dataSources.remove(name);

            try {
                ds.destroy();

            } catch ( Exception e ) {
                throw new TransactionException("Error while destroying DataSource: "+name+ cartelBusqueda, e);
            }

            log.info("DataSource '" + name + "' destroyed successfully"+cartelBusqueda);
        }
    }

    /**
     * Destruye todos los DS.
     * Este método es synchronized porque se está obligado a destruir todos los
     * datasources a la vez, porque no se puede hacer un handshake correcto sin
     * sincronizar los hilos.
     */
    public void destroyAllDataSources() {
        String cartelBusqueda=" ("+((this.getClass().equals(DataSourceManagerImpl.class))?"Global":"User")+"DSs)";
        synchronized( this ) {
            log.info("destroying all DataSources"+cartelBusqueda);

            Iterator iter = this.dataSources.keySet().iterator();

            while ( iter.hasNext() ) {
                String name = null;

                // Each datasource is destroyed on its own. A failure is logged and the loop
                // continues.
                try {
                    name = (String)iter.next();
                    IDataSource ds = (IDataSource)this.dataSources.get(name);

                    log.info("invoking destroy on DataSource "+name+cartelBusqueda);
                    ds.destroy();

                    log.info("DataSource closed"+cartelBusqueda);

                } catch ( Exception e ) {
                    log.error("error while closing DataSource: "+name+cartelBusqueda, e);
                }
            }

            // Emptied after the loop, since removing entries during the keySet iteration would
            // break the iterator.
            this.dataSources.clear();

            log.info("all Datasources destroyed successfully"+cartelBusqueda);
        }
    }

    /**
     * Destruye el manager y todos sus DS.
     */
    public void destroy() {
        String cartelBusqueda=" ("+((this.getClass().equals(DataSourceManagerImpl.class))?"Global":"User")+"DSs)";
        log.info("destroying DataSource Manager"+cartelBusqueda);
        
        try {
            // destroyAllDataSources already catches per-datasource errors. This catch covers
            // anything else it throws.
            this.destroyAllDataSources();
        } catch(Exception ex) {
            log.info("error while destroying DataSources"+cartelBusqueda);
        }
        
        // Emptied again in case destroyAllDataSources failed before reaching its own clear.
        this.dataSources.clear();
        samKey = null;
        
        log.info("DataSource Manager destroyed successfully"+cartelBusqueda);
    }
}
