package ar.com.zenremex.sam.impl;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IExecutionContext;
import ar.com.zenremex.sam.ITransaction;
import ar.com.zenremex.sam.ITransactionChain;
import ar.com.zenremex.sam.TransactionException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class allows to have more than a Transaction to be executed.
 */
public class TransactionChainImpl extends AbstractTransaction implements ITransactionChain {

    /**
     * This class's logger
     */
    private static final Log log = LogFactory.getLog( TransactionChainImpl.class );

    /**
     * A List with the transactions to execute in this chain.
     */
    private List transactions = new ArrayList();

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransaction#init()
     */
    public void init() throws TransactionException {
        log.info( "init begin" );

        try {
            // Members are initialised in registration order.
            for ( Iterator trxs = transactions.iterator(); trxs.hasNext(); ) {
                ITransaction trx = (ITransaction) trxs.next();
                trx.init();
            }
        }
        catch ( Exception ex ) {
            try {
                destroy();
            }
            catch ( Exception e ) {
                log.error( "Error while trying to destroy this TransactionChainImpl", e );
            }
            throw new TransactionException(
                    "Error on the initialization of TransactionManagerChainImpl.", ex );
        }

        log.info( "init end" );
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransactionChain#registerTransaction(ITransaction)
     */
    public void registerTransaction( ITransaction trx ) {
        // Registration order is execution order. Adding the same transaction twice makes it run
        // twice.
        transactions.add( trx );
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransaction#execute(ar.com.zenremex.sam.IContext, java.lang.Object)
     */
    public void execute( IContext context, Object parameter ) throws TransactionException {
        // Each call without a supplied context gets a new ChainExecutionContext.
        execute( context, parameter, new ChainExecutionContext() );
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransaction#execute(ar.com.zenremex.sam.IContext,
     *      java.lang.Object, ar.com.zenremex.sam.IExecutionContext)
     */
    public void execute( IContext context, Object parameter, IExecutionContext ec )
            throws TransactionException {
        // The provided execution context must be a ChainExecutionContext
        ChainExecutionContext cec = (ChainExecutionContext) ec;
        // execute
        int i = 0;
        // The cast above runs outside this try, so a context of another type fails with
        // ClassCastException before any member runs, and destroy is not called.
        try {
            for ( Iterator iter = transactions.iterator(); iter.hasNext(); ) {
                // Execute the current trx
                ITransaction trx = (ITransaction) iter.next();
                // get the Execution Context for this trx
                IExecutionContext trxEc = cec.getExecContext( context, trx );
                // Each member runs with the context the chain context gives for that member.
                trx.execute( context, parameter, trxEc );
                // increment the iteration index used when throwing an exception
                i++;
            }
        }
        catch ( Exception e ) {
            // i counts completed members, so "#i" is the zero-based index of the failed one. The
            // whole chain context is destroyed without commit. Commit happens only after every
            // member succeeds.
            log.error( "Error while executing transaction #" + i, e );
            ec.destroy( context, false );
            throw new TransactionException( "Error while executing transaction #" + i, e );
        }
        // call the IExecutionContext to destroy this context
        ec.destroy( context, true );
    }

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransaction#destroy()
     */
    public void destroy() {
        log.info( "destroy begin" );

        // Each member's destroy is guarded so one failure doesn't stop the others. Afterwards the
        // list is cleared, leaving the chain with no members.
        for ( Iterator trxs = transactions.iterator(); trxs.hasNext(); ) {
            ITransaction trx = (ITransaction) trxs.next();
            try {
                trx.destroy();
            }
            catch ( Exception ex ) {
                log.error( "error while trying to destroy a transaction: " + trx, ex );
            }
        }
        transactions.clear();

        log.info( "destroy end" );
    }
}
