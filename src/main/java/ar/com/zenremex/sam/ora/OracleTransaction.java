package ar.com.zenremex.sam.ora;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IExecutionContext;
import ar.com.zenremex.sam.NoDataFoundException;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.impl.AbstractTransaction;

import java.sql.SQLException;
import java.util.Map;

import oracle.jdbc.OracleConnection;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * OracleTransaction is an abstract specialization of AbstractTransaction. Its execute methods
 * manage the Oracle Connection and delegate to the abstract method
 * execute(OracleConnection, IContext, Object), that should be implemented by subclasses.
 *
 */
public abstract class OracleTransaction extends AbstractTransaction{
	public static final String DATASOURCE_FACTORY_NAME = OracleTransaction.class.getName() + ".DATASOURCE_FACTORY_NAME";
	private final static Log log = LogFactory.getLog(OracleTransaction.class);


	private String dataSourceFactoryName;

	public void init() throws TransactionException{
		//do nothing
	}


	//final methods
	/**
	 * This method creates an IExecutionContext and calls execute(IContext, Object, IExecutionContext).
	 * If it catches a Throwable, it performs a rollback, else it performs a commit.
	 *
	 * @param context
	 * @param parameter
	 * @throws TransactionException
	 */
	public final void execute(IContext context, Object parameter) throws TransactionException{
		if(context == null){
			throw new TransactionException("The session context parameter cannot be null.");
		}

		IExecutionContext ec = createExecutionContext(context);

		try{
			execute(context, parameter, ec);
		}catch(Throwable t){
			log.error("Error while executing Oracle transaction. Rolling Back.", t);

			ec.destroy(context, false);

			if(TransactionException.class.isAssignableFrom(t.getClass())){
				t.fillInStackTrace();
				throw (TransactionException) t;
			}else{
				throw new TransactionException("Error while executing Oracle transaction.", t);
			}
		}

		ec.destroy(context, true);

		log.info("Oracle transaction executed OK and the commit was performed");
	}

	public final void execute(IContext context, Object parameters, IExecutionContext ec) throws TransactionException{

		String dsName = getDataSourceFactoryName();

		if(dsName == null){
			try {
				// The key holds dots, which PropertyUtils would read as nested properties, so a Map
				// is asked for the key itself.
				Object name = (parameters instanceof Map) ? ((Map) parameters).get(DATASOURCE_FACTORY_NAME)
						: PropertyUtils.getProperty(parameters, DATASOURCE_FACTORY_NAME);
				dsName = (name != null) ? String.valueOf(name) : null;
			}catch (Exception ex) {
				// property not available: dsName stays null and is checked below
			}

			if(dsName == null){
				throw new TransactionException("The DataSource factory name attribute must have a value.");
			}
		}

		OracleExecutionContext oracleContext = (OracleExecutionContext) ec;

		try{
			OracleConnection oraCon = (OracleConnection) oracleContext.getConnection(dsName);
			execute(oraCon, context, parameters);
		}catch(Exception ex){
			handleException(ex);
		}
	}

	//abstract methods
	/**
	 * It is the logical execution of the transaction.
	 *
	 * @param connection
	 * @param sc
	 * @param parameter
	 * @throws Exception
	 */
	protected abstract void execute(OracleConnection connection, IContext sc, Object parameter) throws Exception;


	//non-abstract methods
	public IExecutionContext createExecutionContext(IContext context){
		return new OracleExecutionContext(context);
	}

	public void destroy() throws TransactionException{
		//do nothing
	}

	public void setDataSourceFactoryName(String name){
		this.dataSourceFactoryName = name;
	}

	public String getDataSourceFactoryName(){
		return this.dataSourceFactoryName;
	}

	public void handleException(Exception e) throws TransactionException{
		if(e instanceof SQLException){
			SQLException sqle = (SQLException) e;

			if(sqle.getErrorCode() == 1403){ // ORA-01403 ("no data found" code)
				throw new NoDataFoundException("SQLException caught in OracleTransaction: " + getName(), (SQLException)e);
			}else{
				throw new TransactionException("SQLException caught in OracleTransaction: " + getName(), e);
			}
		}else{
			throw new TransactionException("Exception caught in OracleTransaction: " + getName(), e);
		}
	}
}
