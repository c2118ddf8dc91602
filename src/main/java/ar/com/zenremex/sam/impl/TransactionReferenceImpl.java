/*
 * Forwards execution, execution-context creation and the type queries to a named transaction held
 * by a target transaction manager. init chooses that manager. By default it is the owner's
 * manager; when a target manager name is set, it is the manager of that name in the owner's
 * service access manager. Every other method uses targetManager, so init must run first.
 */
package ar.com.zenremex.sam.impl;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IExecutionContext;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.ITransactionManager;
import ar.com.zenremex.sam.ITransactionReference;
import ar.com.zenremex.sam.TransactionException;

/**
 * A transaction that delegates to another transaction, optionally held by another
 * transaction manager.
 */
public class TransactionReferenceImpl extends AbstractTransaction 
                                      implements ITransactionReference {

    /**
     * Null until init, and chosen only once, so later changes to the SAM's managers are not picked
     * up.
     */
    private ITransactionManager targetManager;
    
    /**
     * Null keeps the target on the owning manager.
     */
    private String targetManagerName;

    /**
     * Looked up on the target manager at each call, so an unknown name is reported only when a
     * call uses it, not during init.
     */
    private String targetTransactionName;

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.impl.AbstractTransaction#init()
     */
    public void init() throws TransactionException {
        // First try with the local (owner's) TM
        targetManager = getTransactionManager();
        // If alternate name exists, try for that TM
        if ( targetManagerName != null ) {
            // This relies on the back reference that
            // ServiceAccessManagerImpl.addTransactionManager sets on the owner manager.
            IServiceAccessManager sam = targetManager.getServiceAccessManager();
            // An unknown manager name makes getTransactionManager throw TransactionException, so
            // init fails.
            targetManager = sam.getTransactionManager( targetManagerName );
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransaction#execute(ar.com.zenremex.sam.IContext,
     *      java.lang.Object, ar.com.zenremex.sam.IExecutionContext)
     */
    public void execute( IContext context, Object parameter, IExecutionContext execContext )
            throws TransactionException {
        // The execution context passes through unchanged. With TransactionManagerImpl, a null
        // context makes the target run its two-argument execute.
        targetManager.execute( targetTransactionName, context, parameter, execContext );
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransaction#createExecutionContext(ar.com.zenremex.sam.IContext)
     */
    public IExecutionContext createExecutionContext( IContext context )
            throws TransactionException {
        return targetManager.createExecutionContext( targetTransactionName, context );
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransaction#getParameterType()
     */
    public Class getParameterType() {
        return targetManager.getParameterType( targetTransactionName );
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransaction#getTransactionType()
     */
    public Class getTransactionType() {
        return targetManager.getTransactionType( targetTransactionName );
    }

    /**
     * @return targetManagerName
     */
    public String getTargetManagerName() {
        return targetManagerName;
    }


    /**
     * @param targetManagerName targetManagerName
     */
    public void setTargetManagerName( String targetManagerName ) {
        this.targetManagerName = targetManagerName;
    }


    /**
     * @return targetTransactionName
     */
    public String getTargetTransactionName() {
        return targetTransactionName;
    }

    
    /**
     * @param targetTransactionName
     *            targetTransactionName
     */
    public void setTargetTransactionName( String targetTransactionName ) {
        this.targetTransactionName = targetTransactionName;
    }

}
