/*
 * Holds a context manager, a data source factory manager, a data source manager and the
 * transaction managers keyed by name, and sends execute calls to the transaction manager they
 * name. init needs a factory manager and a context manager to be set. It starts the context
 * manager, then the factory manager, then each transaction manager, and calls destroy if any step
 * fails. The SAM key links the two sides: it is passed to the context manager, and the data source
 * manager is rebuilt under it. destroy keeps going past individual failures, so one broken
 * component does not stop the others from being torn down.
 */
package ar.com.zenremex.sam.impl;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IContextManager;
import ar.com.zenremex.sam.IDataSourceManager;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.ITransactionManager;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.ds.IDataSourceFactoryManager;
import ar.com.zenremex.sam.helpers.NameHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation for the ServiceAccessManager.
 */
public class ServiceAccessManagerImpl implements IServiceAccessManager {

    /**
     * This class's logger
     */
    private static final Log log = LogFactory.getLog( ServiceAccessManagerImpl.class );

    /**
     * The Context Manager in charge of creating the IContext objects.
     */
    private IContextManager contextManager;

    /**
     * The RS.DataSourceFactoryManager.
     */
    private IDataSourceFactoryManager dataSourceFactoryManager;

    /**
     * The DataSourceManager.
     */
    private IDataSourceManager dataSourceManager;

    /**
     * The Map with the TransactionManagers.
     */
    private Map transactionManagers;

    /**
     * Null until setServiceAccessManagerKey is called, so the constructor builds its data source
     * manager with a null key.
     */
    private String samKey = null;

    /**
     * Constructor de la clase.
     */
    public ServiceAccessManagerImpl() {
        super();
        this.transactionManagers = new HashMap();
        // This manager has no key yet; setServiceAccessManagerKey destroys it and builds a
        // replacement under the real key.
        this.dataSourceManager = new DataSourceManagerImpl( samKey );
    }

    /**
     * @see ar.com.zenremex.sam.IServiceAccessManager#init()
     */
    public void init() throws TransactionException {
        log.info( "init begin" );

        // Only the factory manager is checked up front; a missing context manager fails inside the
        // try block below and takes the same destroy-and-wrap path.
        if ( dataSourceFactoryManager == null ) {
            throw new TransactionException( "The DataSource factory manager can't be null." );
        }
        // The transaction managers start in HashMap order, which is unspecified; they only start
        // after the context and factory managers are up.
        try {
            contextManager.init();
            dataSourceFactoryManager.init();

            for ( Iterator iter = transactionManagers.values().iterator(); iter.hasNext(); ) {
                ITransactionManager tm = (ITransactionManager) iter.next();
                tm.init();
            }
        }
        catch ( Exception ex ) {
            // destroy undoes the partial start. Its own failure is only logged, so the exception
            // that gets wrapped and thrown is the original cause.
            try {
                destroy();
            }
            catch ( Exception e ) {
                log.error( "Error while trying to destroy this ServiceAccessManager", e );
            }
            throw new TransactionException( "Error while creating ServiceAccessManagerImpl.", ex );
        }

        log.info( "init end" );
    }

    /**
     * @see ar.com.zenremex.sam.IServiceAccessManager#getTransactionManager(java.lang.String)
     */
    public ITransactionManager getTransactionManager( String tmId ) throws TransactionException {
        String index = tmId;
        // A null id selects the manager registered as "DEFAULT". For example,
        // getTransactionManager() looks up that entry and throws TransactionException if no
        // manager by that name was added.
        if ( index == null ) {
            index = "DEFAULT";
        }
        ITransactionManager trxManager = (ITransactionManager) transactionManagers.get( index );
        if ( trxManager == null ) {
            throw new TransactionException( "There is no transaction manager registered "
                    + "with the name: " + index );
        }
        return trxManager;
    }

    /**
     * @see ar.com.zenremex.sam.IServiceAccessManager#getTransactionManager()
     */
    public ITransactionManager getTransactionManager() throws TransactionException {
        return getTransactionManager( null );
    }

    /**
     * @see ar.com.zenremex.sam.IServiceAccessManager#addTransactionManager(ITransactionManager)
     */
    public void addTransactionManager( ITransactionManager tm ) {
        String tmName = tm.getName();
        // The name is read once and used as the key. A second manager with an equal name is
        // rejected before it is bound to this SAM, so the first registration stays in place.
        if ( transactionManagers.containsKey( tmName ) ) {
            throw new IllegalArgumentException( "There is a TM already registered "
                    + "with the name: " + tmName );
        }
        else {
            // The back reference is set before the manager is stored.
            // TransactionReferenceImpl.init later reads it to reach other managers through this
            // SAM.
            tm.setServiceAccessManager( this );
            transactionManagers.put( tmName, tm );
        }
    }

    /**
     * @see ar.com.zenremex.sam.IServiceAccessManager#setDataSourceFactoryManager(ar.com.zenremex.sam.ds.IDataSourceFactoryManager)
     */
    public void setDataSourceFactoryManager( IDataSourceFactoryManager dsfm ) {
        dataSourceFactoryManager = dsfm;
    }

    /**
     * @see ar.com.zenremex.sam.IServiceAccessManager#getDataSourceFactoryManager()
     */
    public IDataSourceFactoryManager getDataSourceFactoryManager() {
        return dataSourceFactoryManager;
    }

    /**
     * @see ar.com.zenremex.sam.IServiceAccessManager#getDataSourceManager()
     */
    public IDataSourceManager getDataSourceManager() {
        return dataSourceManager;
    }

    /**
     * Sets the desired Context Manager.
     * 
     * @param cm
     *            The desired Context Manager.
     */
    public void setContextManager( IContextManager cm ) {
        // Void the SAM key at the old CM
        if ( contextManager != null ) {
            // The replaced manager loses the key, so only the current context manager carries this
            // SAM's key.
            contextManager.setServiceAccessManagerKey( null );
        }
        contextManager = cm;
        // Set the SAM key at the new CM
        contextManager.setServiceAccessManagerKey( samKey );
    }

    /**
     * @see ar.com.zenremex.sam.IServiceAccessManager#getContextManager()
     */
    public IContextManager getContextManager() {
        return contextManager;
    }

    /**
     * @see ar.com.zenremex.sam.IServiceAccessManager#execute(java.lang.String,
     *      ar.com.zenremex.sam.IContext, java.lang.Object)
     */
    public void execute( String name, IContext context, Object parameters )
            throws TransactionException {
        // The resolved name's first element selects the transaction manager (null means
        // "DEFAULT"), and the second names the transaction inside it.
        String[] resName = NameHelper.resolveTransactionName( name );
        getTransactionManager( resName[0] ).execute( resName[1], context, parameters );
    }

    /**
     * @see ar.com.zenremex.sam.IServiceAccessManager#destroy()
     */
    public void destroy() {
        log.info( "destroy begin" );
        try {
            // Each component is destroyed in its own try block, and its field is nulled only if
            // that succeeds. On a second destroy call these fields are null, and the resulting
            // exception is caught and logged.
            dataSourceFactoryManager.destroy();
            dataSourceFactoryManager = null;
        }
        catch ( Exception ex ) {
            log.error( "Error while destroying DataSource factory manager.", ex );
        }

        try {
            dataSourceManager.destroy();
            dataSourceManager = null;
        }
        catch ( Exception ex ) {
            log.error( "Error while destroying DataSource manager.", ex );
        }

        for ( Iterator iter = transactionManagers.keySet().iterator(); iter.hasNext(); ) {
            String managerName = (String) iter.next();
            ITransactionManager tm = (ITransactionManager) transactionManagers.get( managerName );
            // The back reference is cleared before tm.destroy, so it is gone even if that call
            // throws.
            tm.setServiceAccessManager( null );
            try {
                tm.destroy();
            }
            catch ( Exception ex ) {
                // At least try to destroy the rest of the TM
                log.error( "Error while destroying transaction manager: " + managerName, ex );
            }
        }
        // The map is cleared after the loop instead of removing entries while iterating its key
        // set, which would break the iterator.
        transactionManagers.clear();
        // This might be null if init is not called
        try {
            contextManager.destroy();
            contextManager = null;
        }
        catch ( Exception ex ) {
            log.error( "Error while destroying the context manager.", ex );
        }

        log.info( "destroy end" );
    }


    /**
     * The key is handed to the context manager, so its contexts belong to this SAM, and the data
     * source manager is made anew under it.
     */
    public void setServiceAccessManagerKey( String samKey ) {
        this.samKey = samKey;
        // A context manager set later gets the stored key from setContextManager.
        if ( contextManager != null ) {
            contextManager.setServiceAccessManagerKey( samKey );
        }
        // The data source manager is replaced rather than re-keyed, since the key reaches
        // DataSourceManagerImpl only through its constructor, as in this class's constructor.
        dataSourceManager.destroy();
        dataSourceManager = new DataSourceManagerImpl( samKey );
    }


    public String getServiceAccessManagerKey() {
        return this.samKey;
    }
}
