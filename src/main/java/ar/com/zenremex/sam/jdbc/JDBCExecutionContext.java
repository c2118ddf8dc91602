/*
 * Keeps at most one pooled connection per data source name for the life of an execution context.
 * getConnection borrows a PoolableConnection from the session context's data source the first time
 * a name is asked for and reuses it after that. Each call sets autocommit on the driver connection
 * under the pool wrappers. destroy ends every held connection: it commits or rolls back where
 * autocommit is off, then returns the connection to its data source. It also clears both the map
 * and the session context, so it must come after every getConnection call.
 */
package ar.com.zenremex.sam.jdbc;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IExecutionContext;
import ar.com.zenremex.sam.TransactionRuntimeException;
import ar.com.zenremex.sam.ds.IDataSource;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.dbcp.PoolableConnection;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JDBCExecutionContext implements IExecutionContext
{
    private static final Log log = LogFactory.getLog(JDBCExecutionContext.class);
    
    private IContext sessionContext;
    /**
     * Maps a data source name to the DataSourceConnectionMapping that pairs the pool with the
     * connection borrowed from it.
     */
    private Map connections;

    public JDBCExecutionContext( IContext sessionCon )
    {
        // Fails at construction rather than later, when getConnection first needs a data source.
        if( sessionCon == null )
        {
            throw new IllegalArgumentException( "The session context must have a value." );
        }
        
        this.sessionContext = sessionCon;
        connections = new HashMap();
    }
    
    /**
     * return connection, create if necessary
     */
    public Connection getConnection( String dsName, boolean autoCommit ) throws Exception
    {
        // A repeated name reuses the same connection with the new flag. For example,
        // getConnection("a", false) then getConnection("a", true) return one connection, now in
        // autocommit.
        DataSourceConnectionMapping dscm = (DataSourceConnectionMapping)connections.get( dsName );
        
        if( dscm == null )
        {
            IDataSource ds = sessionContext.getDataSource( dsName );
            
            if( ds == null )
            {
                throw new IllegalStateException( new StringBuffer( "DataSource not found: " ).append( dsName ).toString() );
            }
            
            // The cast assumes the pool hands out PoolableConnection. Any other object throws
            // ClassCastException before anything is cached.
            PoolableConnection pc = (PoolableConnection)ds.borrowObject();
            dscm = new DataSourceConnectionMapping( ds, pc );
            connections.put( dsName, dscm );
        }
     
        return dscm.getConnection( autoCommit );
    }

    
    public void destroy( IContext context, boolean commit )
    {
        Iterator iter = connections.values().iterator();
        
        DataSourceConnectionMapping dscm = null;
        // A failing connection does not stop the others; the first failure is thrown at the end.
        RuntimeException failure = null;
        
        while( iter.hasNext() )
        {
            dscm = (DataSourceConnectionMapping)iter.next();
            try
            {
                dscm.destroy( commit );
            }
            catch( RuntimeException ex )
            {
                // Only the first failure is kept. Later ones are dropped, but their connections
                // were still processed.
                failure = failure != null ? failure : ex;
            }
        }
        
        // The map is cleared even when a failure is about to be thrown.
        connections.clear();
        sessionContext = null;
        if( failure != null )
        {
            throw failure;
        }
    }
    
    
    //------------------------------------------------------------------------------
    // Static classes
    //------------------------------------------------------------------------------
    
    
    private static class DataSourceConnectionMapping
    {
        private IDataSource ds;
        private PoolableConnection pc;
        
        DataSourceConnectionMapping( IDataSource ds, PoolableConnection pc )
        {
            this.ds = ds;
            this.pc = pc;
        }

        IDataSource getDataSource()
        {
            return ds;
        }

        PoolableConnection getPoolableConnection()
        {
            return pc;
        }

        Connection getConnection( boolean autoCommit )
        {
            // Callers get the innermost driver connection, not the pooled wrapper. Both commit and
            // rollback act on this same object.
            Connection con = pc.getInnermostDelegate();
            
            try
            {
                con.setAutoCommit( autoCommit );
                return con;
            }
            catch (Exception e)
            {
            	// Tries to report the connection's current autocommit value. If that read also
            	// fails, the message leaves it out.
            	String szAutoCommit = "";
            	
            	try
            	{
            		szAutoCommit = new StringBuffer("(AutoCommit = ")
	                .append( con.getAutoCommit() )
	                .append(")").toString();
            	}
            	catch( Exception ex )
            	{
            		
            	}
            	
            	throw new TransactionRuntimeException( new StringBuffer("Error while setting the autocommit attribute of the Connection to ")
                						.append(autoCommit).append(" ")
                						.append(szAutoCommit)
                						.append("(").append(e.getMessage())
                						.append(")").toString() );
            }
        }

        /**
         * Connections in autocommit mode have nothing pending, so only the others get a commit or
         * rollback, chosen by the flag.
         */
        void destroy( boolean commit )
        {
            try
            {
                if( pc.getInnermostDelegate().getAutoCommit() )
                {
                    log.info( "destroying context." );
                }
                else
                {
                    log.info( new StringBuffer("destroying context. commit: ").append(commit).toString() );
                    
                	if( commit )
                	{
	                    pc.getInnermostDelegate().commit();
                	}
                	else
                	{
	                    pc.getInnermostDelegate().rollback();
                	}
                }
            }
            catch( Exception ex )
            {
            	String action = commit?"commiting":"rolling back";
            	
                throw new TransactionRuntimeException( new StringBuffer( "Error while " ).append( action ).append( " transaction." ).toString(), ex );
            }
            finally
            //hay que devolverlo a la "fuente" para que lo libere
            {
                // The connection goes back to its pool whether or not commit or rollback failed.
                // An exception thrown here replaces one already thrown from the catch block.
                try
                {
                    ds.returnObject( pc );
                    log.info( "context destruction finished ok" );
                }
                catch (Exception ex)
                {
                    throw new TransactionRuntimeException( "Error while returning object to datasource.", ex );
                }
                
                // Drops the references so this mapping no longer holds the returned connection.
                ds = null;
                pc = null;
            }
        }
    }
}
