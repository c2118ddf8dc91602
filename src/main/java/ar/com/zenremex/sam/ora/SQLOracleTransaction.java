package ar.com.zenremex.sam.ora;

import ar.com.zenremex.sam.IContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.sql.CustomDatum;
import oracle.sql.Datum;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SQLOracleTransaction extends GenericOracleTransaction
{
	private static final Log log = LogFactory.getLog(SQLOracleTransaction.class);
	
	/**
	 * @see GenericOracleTransaction#execute(OracleConnection, IContext, Object)
	 */
	public void execute(OracleConnection con, IContext context, Object parameters) throws Exception
	{
        // The stored statement text is prepared as a query, so it must be a complete SQL
        // statement.
        PreparedStatement stmt = con.prepareStatement(getStatementCall().getStatement());
        // Closing the statement closes its result set too.
        try {
            registerInputParameters(con, stmt, parameters);

            ResultSet rs = stmt.executeQuery();

            // Only the first output parameter receives the result set. With no output parameters
            // the result set is never read.
            Iterator iter = stmtCall.getOutputParameters().iterator();
       
            if (iter.hasNext()) {
            	OutputParameter op = (OutputParameter) iter.next();
            	
            	processCursor(con, (OracleResultSet)rs, op, parameters);
            }
        } finally {
            stmt.close();
        }
	}

	/**
	 * Declare the input parameters for the stored procedure.
	 * 
	 * @param con the oracle connection used to create custom types.
	 * @param stmt the java statement.
	 * @param parameter the input parameter collection.
	 * @throws Exception in case of any error.
	 */
	protected void registerInputParameters(OracleConnection con, PreparedStatement stmt, Object parameter) throws Exception
	{
		//register input parameters
		Iterator iter = stmtCall.getInputParameters().iterator();

        while (iter.hasNext()) {
            InputParameter ip = (InputParameter) iter.next();
            Object obj = ip.getValue();
            
            // A value fixed on the parameter wins; the bean is consulted only when none is set.
            if (obj == null) {
            	obj = getParameter(ip, parameter);
            }
            					
            // An empty string or the literal text "null" is sent as SQL NULL, so neither can reach
            // the database as a value.
            if ("".equals(obj) || obj == null || "null".equals(obj)) {
            	obj = null;
            } else {                
                obj = convert(ip.getOraJavaType(), obj, con, ip);
            }

            log.debug(new StringBuffer("registering input parameter. pos: '").append(ip.getPosition()).append("'. type: '").append(ip.getOraType()).append("' value: '").append(obj).append("'").toString());
            
            if (obj instanceof CustomDatum) {
            	stmt.setObject(ip.getPosition(), (CustomDatum)obj);
            } else if (obj == null) {
	            // setNull needs the SQL type code, which is derived from the parameter's type
	            // name.
	            stmt.setNull(ip.getPosition(), ip.getOraType());
	        } else {
                // Any other non-null result of convert is cast to Datum, so convert must return a
                // CustomDatum or a Datum; anything else throws ClassCastException.
                stmt.setObject(ip.getPosition(), (Datum)obj);
	        }
        }		
	}
}
