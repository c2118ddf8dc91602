package ar.com.zenremex.sam.ds.factories;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.DataSourceConnectionFactory;

/**
 * Este factory devuelve la conexion tal como la provee el DataSource, sin
 * desenvolverla a la conexion nativa (Vendor specific).
 *
 */

public class WSDataSourceConnectionFactory extends DataSourceConnectionFactory {

	/* constructor sin passwords */
	public WSDataSourceConnectionFactory(DataSource ds) {
        super(ds);
    }

	/* constructor con passwords */
	public WSDataSourceConnectionFactory(DataSource ds, String user, String passWord) {
        super(ds, user, passWord);
    }

    /**
     * Create a new {@link Connection} from the underlying {@link DataSource}.
     */
    public Connection createConnection() throws SQLException {
    	// This is a plain pass-through. Unlike DBCPNativeConnectionFactory, the connection is not
    	// unwrapped, so callers get whatever wrapper the DataSource hands out.
    	return super.createConnection();
    }


}
