/*
 * Keeps one pooled connection per data source name for a single unit of work, then ends that work
 * on all of them together. getConnection looks the name up in the map; on first use it borrows a
 * connection from the session context's data source and caches it with that source, and later
 * calls for the same name reuse it. destroy commits or rolls back each cached connection, returns
 * it to its pool, then empties the map and drops the session context. The nested mapping class
 * pairs each connection with the source it must go back to.
 */
package ar.com.zenremex.sam.ora;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IExecutionContext;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.TransactionRuntimeException;
import ar.com.zenremex.sam.ds.IDataSource;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.dbcp.PoolableConnection;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * OracleExecutionContext is an IExecutionContext exclusive for Oracle jdbc driver.
 *
 */
public class OracleExecutionContext implements IExecutionContext{
	private final static Log log = LogFactory.getLog(OracleExecutionContext.class);


	private IContext sessionContext;
	/**
	 * Keyed by data source name, with one DataSourceConnectionMapping per name, so every request
	 * for a name within this context works on the same connection and the same transaction.
	 */
	private Map connections;

	public OracleExecutionContext(IContext sessionCon){
		if(sessionCon == null){
			throw new IllegalArgumentException("The session context must have a value.");
		}

		this.sessionContext = sessionCon;
		this.connections = new HashMap();
	}

	public Connection getConnection(String dsName) throws TransactionException{
		DataSourceConnectionMapping dscm = (DataSourceConnectionMapping) this.connections.get(dsName);

		if(dscm == null){
			IDataSource ds = this.sessionContext.getDataSource(dsName);
			if(ds == null){
				throw new IllegalStateException("DataSource not found: " + dsName);
			}

			// The pool must hand out DBCP poolable connections; any other object type fails this
			// cast with a ClassCastException.
			PoolableConnection pc = (PoolableConnection) ds.borrowObject();
			dscm = new DataSourceConnectionMapping(ds, pc);
			this.connections.put(dsName, dscm);
		}

		// Cached and new mappings both go through getConnection, so autocommit is switched off
		// before any caller sees the connection.
		return dscm.getConnection();
	}

	public void destroy(IContext context, boolean commit){

		Iterator iter = this.connections.values().iterator();
		// A failing connection does not stop the others; the first failure is thrown at the end.
		RuntimeException failure = null;
		while(iter.hasNext()){
			DataSourceConnectionMapping dscm = (DataSourceConnectionMapping) iter.next();
			try {
				dscm.destroy(commit);
			} catch (RuntimeException ex) {
				failure = (failure != null) ? failure : ex;
			}
		}

		// Runs after the loop even when some destroy failed, so no mapping survives this call.
		this.connections.clear();
		this.sessionContext = null;
		if (failure != null) {
			throw failure;
		}
	}

	private static class DataSourceConnectionMapping{
		private IDataSource ds;
		private	PoolableConnection pc;

		DataSourceConnectionMapping(IDataSource ds, PoolableConnection pc){
			this.ds = ds;
			this.pc = pc;
		}

		IDataSource getDataSource(){
			return this.ds;
		}

		PoolableConnection getPoolableConnection(){
			return this.pc;
		}

		/**
		 * Hands out the innermost driver connection rather than the pool wrapper, so callers can
		 * cast it to the driver's own connection type.
		 */
		Connection getConnection(){
			Connection con = this.pc.getInnermostDelegate();

			try{
				con.setAutoCommit(false);
			}catch(Exception ex){
				throw new TransactionRuntimeException("Error while setting the autocommit attribute of the Connection");
			}

			return con;
		}

		/**
		 * Commit or rollback comes first; the finally block always returns the connection to its
		 * pool and nulls both fields. An exception thrown in the finally block takes the place of
		 * one thrown by commit or rollback.
		 */
		void destroy(boolean commit){

			log.info("destroying context. commit: " +commit);

			try {
				if(commit){
					getConnection().commit();
				}else{
					getConnection().rollback();
				}
			}catch(Exception ex){
				String action = (commit) ? "commiting" : "rolling back";
				throw new TransactionRuntimeException("Error while " + action + " transaction.", ex);
			}finally{

				try {
					this.ds.returnObject(this.pc);
				}catch (Exception ex) {
					throw new TransactionRuntimeException("Error while returning object to datasource.", ex);
				}

				this.ds = null;
				this.pc = null;
			}

			log.info("context destruction finished ok");
		}
	}
}
