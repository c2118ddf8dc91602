package ar.com.zenremex.sam.ds;

import ar.com.zenremex.sam.TransactionException;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverConnectionFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Conexion con el uso de un driver especifico
 *
 */
public class DBCPDriverConnectionPoolFactory extends DBCPConnectionPoolFactory {

    private static final Log log = LogFactory.getLog(DBCPDriverConnectionPoolFactory.class);
    private String user;
    private String password;
    private String driver;
    private String url;
    private boolean usePasswordCipher;

    /**
     *
     * @see ar.com.zenremex.sam.ds.DBCPConnectionPoolFactory#createConnectionFactory(java.util.Properties)
     */
    protected ConnectionFactory createConnectionFactory(Properties dbProps)	throws TransactionException {
        // Writes into the caller's Properties. A null user or password leaves any value already
        // there. The stored password is the result of getPassword(), so it is decrypted when the
        // cipher is in use.
        if (getUser() != null) {
            dbProps.setProperty("user", getUser());
        }
        if (getPassword() != null) {
            dbProps.setProperty("password", getPassword());
        }
        Driver driverClass = null;
        try {
            // Loading the driver class lets it register with DriverManager, which then picks a
            // driver that accepts the URL. A null driver name or an unmatched URL ends up as a
            // TransactionException.
            Class.forName(getDriver());
            driverClass = DriverManager.getDriver(getUrl());
        } catch (Exception e) {
            throw new TransactionException("Error while creating the DB Driver " + getDriver() + ":" + getUrl(), e);
        }

        ConnectionFactory cf = new DriverConnectionFactory(driverClass, url, dbProps);
        return cf;
    }

    /**
     * @param user The user to set.
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * @return Returns the user.
     */
    public String getUser() {
        return user;
    }

    /**
     * @param password The password to set.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return Returns the password.
     */
    public String getPassword() {
		// Decrypts only when the flag is set and a cipher has been assigned; otherwise the stored
		// value is returned as is. Decryption runs again on every call.
		if (isUsePasswordCipher() && getCipher() != null) {
	        return getCipher().decrypt(password);
		} else {
			return password;
		}
    }

    /**
     * @param driver The driver to set.
     */
    public void setDriver(String driver) {
        this.driver = driver;
    }

    /**
     * @return Returns the driver.
     */
    public String getDriver() {
        return driver;
    }

    /**
     * @param url The url to set.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return Returns the url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Indica si el método createConnectionFactory
     * requiere user y password como parámetro.
     */
    public boolean areUserAndPasswordRequired() {
        // Returns true when either user or password is missing, and false only when both are set.
        if (getUser() == null || getPassword() == null) {
            return true;
        } else {
            return false;
        }
    }

	/**
	 * @return the usePasswordCipher
	 */
	public boolean isUsePasswordCipher() {
		return usePasswordCipher;
	}

	/**
	 * @param usePasswordCipher the usePasswordCipher to set
	 */
	public void setUsePasswordCipher(boolean usePasswordCipher) {
		this.usePasswordCipher = usePasswordCipher;
	}
}
