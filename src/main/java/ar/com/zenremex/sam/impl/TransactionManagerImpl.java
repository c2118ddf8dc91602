package ar.com.zenremex.sam.impl;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IExecutionContext;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.ITransaction;
import ar.com.zenremex.sam.ITransactionManager;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.TransactionRuntimeException;
import ar.com.zenremex.sam.converter.IConvertionManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation of a TransactionManager.
 */
public class TransactionManagerImpl implements ITransactionManager {

    /**
     * This class's logger
     */
    private static final Log log = LogFactory.getLog( TransactionManagerImpl.class );

    /**
     * The IConvertionManager used to convert the parameters.
     */
    private IConvertionManager convertionManager;

    /**
     * The ServiceAccessManager that owns this transaction manager.
     */
    private IServiceAccessManager manager;

    /**
     * The container of transactions. The key is the transaction name, and the value is the
     * transaction itself.
     */
    private Map transactions;

    /**
     * Transaction manager name.
     */
    private String name;

    /**
     * Transaction manager timeout.
     */
    private String timeout = null;

    /**
     * Constructor de la clase.
     */
    public TransactionManagerImpl() {
        // Hashtable rejects null keys and values. Registering a transaction with a null name
        // throws NullPointerException, and so does looking one up by a null name.
        transactions = new Hashtable();
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransactionManager#init()
     */
    public void init() throws TransactionException {
        log.info( "init begin" );

        try {
            // Transactions are initialised in the Hashtable's key order, which is unspecified.
            for ( Iterator trxnames = transactions.keySet().iterator(); trxnames.hasNext(); ) {
                String key = (String) trxnames.next();
                ITransaction trx = (ITransaction) transactions.get( key );
                trx.init();
            }
        }
        catch ( Exception ex ) {
            try {
                destroy();
            }
            catch ( Exception e ) {
                log.error( "Error while trying to destroy this TransactionManagerImpl", e );
            }
            throw new TransactionException(
                    "Error on the initialization of TransactionManagerImpl.", ex );
        }

        log.info( "init end" );
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransactionManager#execute(java.lang.String,
     *      ar.com.zenremex.sam.IContext, java.lang.Object)
     */
    public void execute( String name, IContext context, Object parameters )
            throws TransactionException {
        // A null context selects the transaction's two-argument execute, so the transaction
        // supplies its own context.
        execute( name, context, parameters, null );
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransactionManager#execute(java.lang.String,
     *      ar.com.zenremex.sam.IContext, java.lang.Object, ar.com.zenremex.sam.IExecutionContext)
     */
    public void execute( String name, IContext context, Object parameter, IExecutionContext ec )
            throws TransactionException {
        // get the transaction
        ITransaction trx = getTransaction( name );
        // execute the right method
        log.info( "executing transaction. name: " + name );
        // Need to re-cast the parameter
        Class expParameterType = trx.getParameterType();
        // If wrong or different type, try to convert
        if ( expParameterType != null && parameter != null
                && !expParameterType.isAssignableFrom( parameter.getClass() ) ) {
            // Conversion runs only when the transaction declares a type, the parameter is not
            // null, and it is not already an instance of that type. For example, a declared
            // Collection receiving an ArrayList passes through unchanged, and a null parameter is
            // never converted.
            parameter = convert( expParameterType, parameter, null );
        }
        // A caller-supplied context is passed straight through, so the caller stays responsible
        // for destroying it.
        if ( ec != null ) {
            trx.execute( context, parameter, ec );
        }
        else {
            trx.execute( context, parameter );
        }
        log.info( "transaction executed. name: " + name );
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransactionManager#createExecutionContext(java.lang.String,
     *      ar.com.zenremex.sam.IContext)
     */
    public IExecutionContext createExecutionContext( String trxName, IContext context )
            throws TransactionException {
        // An unknown name surfaces as the unchecked TransactionRuntimeException from
        // getTransaction, not as a TransactionException.
        ITransaction transaction = getTransaction( trxName );
        return transaction.createExecutionContext( context );
    }

   /*
    * (non-Javadoc)
    * @see ar.com.zenremex.sam.ITransactionManager#convert(java.lang.Class,
    *      java.lang.Object, java.lang.Object)
    */
    public Object convert( Class type, Object p, Object aux ) throws TransactionException {
        IConvertionManager convertionManager = getConvertionManager();
        if ( convertionManager == null ) {
            // Reached only when a conversion is actually needed. Reported unchecked, although the
            // method declares TransactionException.
            throw new TransactionRuntimeException(
                    "There is no convertion manager registered on this transaction manager" );
        }
        return convertionManager.convert( type, p, aux );
    }


    /**
     * Returns the parameter's type of the transaction executed.
     * 
     * @param name
     *            transaction's name.
     * @return the parameter's class.
     */
    public Class getParameterType( String name ) {
        return getTransaction( name ).getParameterType();
    }

    /**
     * Returns the transaction's type for the given transaction name.
     * 
     * @param name
     *            transaction's name.
     * @return the transaction's type.
     */
    public Class getTransactionType( String name ) {
        return getTransaction( name ).getTransactionType();
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransactionManager#registerTransaction(ITransaction)
     */
    public void registerTransaction( ITransaction trx ) {
        log.info( "registering transaction. " + "name: " + trx.getName() + ". "
                + "class: " + trx.getClass().getName() + ". "
                + "instance: " + trx + "." );

        // The back-reference is set before the put. A second transaction with the same name
        // replaces the first, which keeps its back-reference and is not destroyed.
        trx.setTransactionManager( this );
        // add the transaction object to the container
        transactions.put( trx.getName(), trx );

        log.info( "transaction registered" );
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransactionManager#removeTransaction(java.lang.String)
     */
    public void removeTransaction( String name ) {
        log.info( "removing transaction. name: " + name + "." );
        // remove the transaction that match this name
        ITransaction trx = (ITransaction) transactions.remove( name );
        // An unknown name only logs. The back-reference is cleared only for a transaction that was
        // actually removed.
        if ( trx != null ) {
            trx.setTransactionManager( null );
        }
        log.info( "transaction removed." );
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransactionManager#getTransaction(java.lang.String)
     */
    public ITransaction getTransaction( String name ) {
        ITransaction trx = (ITransaction) transactions.get( name );
        if ( trx == null ) {
            // Never returns null. A missing name throws an unchecked exception.
            throw new TransactionRuntimeException( "There is no transaction for the name: "
                    + name );
        }
        return trx;
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransactionManager#destroy()
     */
    public void destroy() {
        log.info( "destroy begin" );

        String key;
        // A failing transaction is logged and the loop goes on. The map is not cleared, so every
        // transaction stays registered after destroy.
        for ( Iterator trxnames = transactions.keySet().iterator(); trxnames.hasNext(); ) {
            key = (String) trxnames.next();
            ITransaction trx = (ITransaction) transactions.get( key );
            try {
                trx.destroy();
            }
            catch ( Exception ex ) {
                log.error( "error while trying to destroy a transaction: " + key, ex );
            }
        }

        log.info( "destroy end" );
    }

    /**
     * Sets the transaction manager name.
     * 
     * @param name
     *            The transaction manager name.
     */
    public void setName( String name ) {
        this.name = name;
    }

    /**
     * Gets the transaction manager name.
     * 
     * @return The transaction manager name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the transaction manager timeout.
     * 
     * @return The timeout.
     */
    public String getTimeout() {
        return timeout;
    }

    /**
     * Sets the transaction manager timeout.
     * 
     * @param szTimeout
     *            The timeout.
     */
    public void setTimeout( String szTimeout ) {
        timeout = szTimeout;
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransactionManager#setServiceAccessManager(ar.com.zenremex.sam.IServiceAccessManager)
     */
    public void setServiceAccessManager( IServiceAccessManager sam ) {
        // ServiceAccessManagerImpl sets this in addTransactionManager and clears it in its
        // destroy.
        manager = sam;
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransactionManager#getServiceAccessManager()
     */
    public IServiceAccessManager getServiceAccessManager() {
        return manager;
    }

    /**
     * Sets the Convertion Manager used to cast the parameters of the Transactions.
     * 
     * @param manager
     *            The IConvertionManager.
     */
    public void setConvertionManager( IConvertionManager manager ) {
        this.convertionManager = manager;
    }

    /**
     * Gets the Convertion Manager used to cast the parameters of the Transactions.
     * 
     * @return The IConvertionManager.
     */
    public IConvertionManager getConvertionManager() {
        return this.convertionManager;
    }

    /**
     * Return the name of the transactions associated with this manager.
     * 
     * @return An array with the names.
     */
    public String[] getTransactionNames() {
        Object[] objectArray = transactions.keySet().toArray();
        // The first copy only sizes the array. toArray(T[]) allocates a larger one if the set has
        // grown in between.
        return (String[]) transactions.keySet().toArray( new String[objectArray.length] );
    }
}
