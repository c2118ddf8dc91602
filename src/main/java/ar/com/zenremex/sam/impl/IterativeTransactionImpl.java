package ar.com.zenremex.sam.impl;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IExecutionContext;
import ar.com.zenremex.sam.TransactionException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a transaction that executes another transaction many times.
 */
public class IterativeTransactionImpl extends AbstractIterativeTransaction {

    /**
     * This class's logger
     */
    private static final Log log = LogFactory.getLog( IterativeTransactionImpl.class );

    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.ITransaction#execute(ar.com.zenremex.sam.IContext,
     *      java.lang.Object, ar.com.zenremex.sam.IExecutionContext)
     */
    public void execute( IContext context, Object parameter, IExecutionContext ec )
            throws TransactionException {
        // Validate that the transaction name exists
        if ( null == getTransactionName() ) {
            throw new TransactionException( "Missing TransactionName attribute value" );
        }
        // Get the parameter
        Collection col = getParameter( parameter );
        // Use the provided EC or create a local one
        IExecutionContext myEc = ec;
        // With no caller context, this method creates one and owns it. It is destroyed here, with
        // commit on success and without commit on failure. A context passed in by the caller is
        // left for the caller to destroy.
        if ( myEc == null ) {
            myEc = getTransactionManager().createExecutionContext( getTransactionName(), context );
        }
        Object tgtParam = null;
        int index = 0;
        try {
            // Every element runs through the same execution context, in the collection's iteration
            // order. An empty collection executes nothing and still commits a locally created
            // context.
            for ( Iterator iter = col.iterator(); iter.hasNext(); ) {
                tgtParam = iter.next();
                getTransactionManager().execute( getTransactionName(), context, tgtParam, myEc );
                // index counts completed iterations. In the error message it is the zero-based
                // position of the failing element, e.g. 2 when the third element fails.
                index++;
            }
        }
        catch ( Throwable thr ) {
            log.error( "Error while executing iterative transaction. index: " + index, thr );

            // If this EC is created in this Trx, destroy it
            if ( ec == null ) {
                myEc.destroy( context, false );
            }

            // Must throw the same TrxEx that was thrown
            if ( TransactionException.class.isAssignableFrom( thr.getClass() ) ) {
                // A TransactionException is rethrown as the same object so callers keep its
                // subtype. fillInStackTrace replaces its trace with one taken from this point. Any
                // other Throwable, Errors included, is wrapped with the index.
                thr.fillInStackTrace();
                throw (TransactionException) thr;
            }
            else {
                throw new TransactionException(
                        "Error while executing iterative transaction. index: " + index, thr );
            }
        }

        // If this EC is created in this Trx, destroy it
        if ( ec == null ) {
            myEc.destroy( context, true );
        }

        log.info( "Iterative transaction executed OK. iterations: " + index );
    }

    /**
     * Gest the iterable parameter from the original request param.
     * 
     * @param parameter
     *            the original request parameter.
     * @return the collection to iterate over.
     * @throws TransactionException
     *             if the value cannot be read, is null or is not a Collection.
     */
    protected Collection getParameter( Object parameter ) throws TransactionException {
        // Get the parameter
        Object col = parameter;
        // With no parameter name, the request parameter itself must be the collection. For a Map,
        // "keySet" and "values" select those views, and any other name leaves the Map, which then
        // fails the Collection check. Other objects are read as a bean property, e.g. "items"
        // calls getItems().
        if ( null != col && null != getParameterName() ) {
            try {
                if ( Map.class.isAssignableFrom( col.getClass() ) ) {
                    if ( getParameterName().equals( "keySet" ) ) {
                        col = ( (Map) col ).keySet();
                    }
                    else if ( getParameterName().equals( "values" ) ) {
                        col = ( (Map) col ).values();
                    }
                }
                else {
                    col = PropertyUtils.getProperty( parameter, getParameterName() );
                }
            }
            catch ( Exception ex ) {
                throw new TransactionException( "Exception thrown while trying to get "
                        + "the parameter '" + getParameterName() + "' from '" + 
                        ( parameter != null ? parameter.getClass() : null ) + "'", ex );
            }
        }
        if ( null == col ) {
            throw new TransactionException( "The parameter cannot be null." );
        }
        // Null and non-Collection values both fail here, so arrays and Iterables that are not
        // Collections are rejected.
        if ( !Collection.class.isAssignableFrom( col.getClass() ) ) {
            throw new TransactionException(
                    "The selected value is not assignable "
                    + "to java.util.Collection. Type: " + col.getClass().getName() );
        }

        return (Collection) col;
    }

}
