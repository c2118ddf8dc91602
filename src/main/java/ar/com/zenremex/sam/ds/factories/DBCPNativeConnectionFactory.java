package ar.com.zenremex.sam.ds.factories;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.DataSourceConnectionFactory;
import org.apache.commons.dbcp.DelegatingConnection;

/**
 * Wrapper del DataSourceConnectionFactory.
 * Se asegura que la conexion sea alcanzable de manera nativa (Vendor specific) y
 * tambien provee la posibilidad de conectarse con usuario y password.
 *
 */
public class DBCPNativeConnectionFactory extends DataSourceConnectionFactory {

	/* constructor sin passwords */
	public DBCPNativeConnectionFactory(DataSource ds) {
        super(ds);
    }

	/* constructor con passwords */
	public DBCPNativeConnectionFactory(DataSource ds, String user, String passWord) {
        super(ds, user, passWord);
    }

	/**
     * Create a new {@link Connection} from the underlying {@link DataSource}.
     */
    public Connection createConnection() throws SQLException {
    	// The cast assumes the wrapped DataSource is a DBCP BasicDataSource; any other DataSource
    	// throws ClassCastException here. Access to the underlying connection is enabled before
    	// getConnection because getInnermostDelegate returns null without it.
    	BasicDataSource poolingDs =(BasicDataSource)this._source;
    	/* esto es para poder unwrappear (unwrap) */
    	poolingDs.setAccessToUnderlyingConnectionAllowed(true);
    	Connection con = this._source.getConnection();
    	// This returns the vendor's own connection, not the pool wrapper. Connections that are not
    	// a DelegatingConnection come back unchanged.
    	if (con instanceof DelegatingConnection){
    		DelegatingConnection delCon = (DelegatingConnection)con;
			return delCon.getInnermostDelegate();
    	}
    	return con;
    }

}
