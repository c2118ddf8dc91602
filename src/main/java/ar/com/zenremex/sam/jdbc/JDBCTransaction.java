package ar.com.zenremex.sam.jdbc;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IExecutionContext;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.impl.AbstractTransaction;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base for JDBC transactions. Subclasses supply only execute(Connection, IContext, Object); the
 * execution context is destroyed with true after success and with false after any failure, which
 * the method docs describe as commit and rollback.
 */
public abstract class JDBCTransaction extends AbstractTransaction {

    private static final Log log = LogFactory.getLog(JDBCTransaction.class);

    /** name or id of the parent datasource factory */
    private String dataSourceFactoryName;
    
    /** autocommit */
    private boolean autoCommit = false;

    public JDBCTransaction() {
        super();
    }

    /**
     * Init the transaction
     *
     * @exception TransactionException if the transaction cannot be initialized
     */
    public void init() throws TransactionException {
    }

    /**
     * Execute the transaction with the given session context and parameters. This
     * will call 'execute' with the session context and execution context objects.
     * The context will be created with a call to 'createExecutionContext' method. If 'execute'
     * fails, it does a rollback and change the exception to a TransactionException if
     * necessary, else it does a commit.
     * Purposely final! This method should not be overridden in subclasses.
     *
     * @param context session context to use
     * @param parameters object representing the parameters to pass to the transaction execution
     * @exception TransactionException if the transaction couldn't be executed.
     */
    public final void execute(final IContext context, final Object parameters)
        throws TransactionException {
        
        // Checked before an execution context exists, so this failure needs no cleanup.
        if (context == null) {
            throw new TransactionException("The session context parameter cannot be null.");
        }

        // Created outside the try, so an exception here propagates without any destroy call.
        IExecutionContext ec = createExecutionContext(context);

        try {
            execute(context, parameters, ec);
        }
        catch (final Throwable thr) {
            // Catches every Throwable, including Errors, so any failure goes through the
            // destroy(false) path.
            log.error("Error while executing JDBC transaction. Rolling Back.", thr);
            ec.destroy(context, false);
            // A TransactionException is rethrown as is, but its stack trace is reset to this frame
            // first. Any other Throwable is wrapped.
            if (TransactionException.class.isAssignableFrom(thr.getClass())) {
                thr.fillInStackTrace();
                throw (TransactionException) thr;
            }
            throw new TransactionException("Error while executing JDBC transaction.", thr);
        }

        // Reached only when execute returned normally. Because it is outside the try, an exception
        // thrown by this destroy does not lead to destroy(false).
        ec.destroy(context, true);

        log.info("JDBC transaction executed OK and the commit was performed");
    }

    public final void execute(final IContext context, final Object parameters, final IExecutionContext ec)
        throws TransactionException {
        
        // Read on every call. A null name fails before a connection is requested.
        String dataSourceName = getDataSourceFactoryName();
        
        if (dataSourceName == null) {
            throw new TransactionException("The DataSource factory name attribute must have a value.");
        }

        // Assumes the context came from createExecutionContext. An override returning another type
        // fails here with ClassCastException, which the caller wraps.
        JDBCExecutionContext jdbcContext = (JDBCExecutionContext) ec;

        try {
            // The connection is opened with the autoCommit flag, which defaults to false, and is
            // not closed here.
            Connection con = jdbcContext.getConnection(dataSourceName, autoCommit);
            execute(con, context, parameters);
        }
        catch (Exception ex) {
            // Every exception from the subclass, including a TransactionException, passes through
            // handleException. The default version always throws, so this never returns normally.
            handleException(ex);
        }
    }

    /**
     * Execute the transaction with the given connection parameters. It won't make commit
     * or rollback since that is made by the base class.
     *
     * @param con to use to execute the transaction
     * @param context session context to use
     * @param parameters object representing the parameters to pass to the transaction execution
     * @exception Exception if the transaction cannot be executed.
     */
    protected abstract void execute(final Connection con, final IContext context, final Object parameters)
        throws Exception;

    /**
     * Creates an execution context to fulfill the complete transaction's operation during a single execution.
     *
     * @param context the current session context
     * @return An object with the context created for the transaction.
     */
    public IExecutionContext createExecutionContext(final IContext context) { 
        return new JDBCExecutionContext(context);
    }

    /**
     * Destroy the current transaction.
     *
     * @exception TransactionException if transaction cannot be destroyed.
     */
    public void destroy() throws TransactionException {
    }

    /**
     * Sets this transaction's DataSourceFactory id.
     *
     * @param name the name of the factory
     */
    public void setDataSourceFactoryName(final String name) {
        this.dataSourceFactoryName = name;
    }

    /**
     * Gets this transaction's DataSourceFactory id.
     *
     * @return the name of the factory
     */
    public String getDataSourceFactoryName() {
        return this.dataSourceFactoryName;
    }

    /**
     * Handle an exception generated during transaction execution.
     *
     * Override this method if you need to implement different handling
     * of the exception.
     *
     * @param ex exception to throw.
     *
     * @throws TransactionException the exception as a TransactionException
     */
    public void handleException(final Exception ex) throws TransactionException {
        // Both branches wrap the exception; only the message differs.
        if (ex instanceof SQLException) {
            throw new TransactionException("SQLException caught in JDBCTransaction: " + this.getName(), ex);
        }
        throw new TransactionException("Exception caught in JDBCTransaction: " + this.getName(), ex);
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    /**
     * Must be set before execute to affect the connection that is requested.
     */
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }
}
