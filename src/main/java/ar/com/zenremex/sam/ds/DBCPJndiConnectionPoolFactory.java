/*
 * Obtains a javax.sql.DataSource by JNDI lookup under java:/comp/env and wraps it in a
 * ConnectionFactory for the pool that the base class builds. The wrapper is either DBCP's
 * DataSourceConnectionFactory or a class named in dsConnectionFactoryClassname, created by
 * reflection. User and password are optional. When both are set, they are passed to the connection
 * factory. When usePasswordCipher is on and a cipher was provided, the stored password is
 * decrypted each time it is read.
 */
package ar.com.zenremex.sam.ds;

import ar.com.zenremex.sam.TransactionException;

import java.lang.reflect.Constructor;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DataSourceConnectionFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data Source traido de un JNDI
 *
 */
public class DBCPJndiConnectionPoolFactory extends DBCPConnectionPoolFactory {

	/**
	 * The environment context is looked up first, and jndiName is then resolved relative to it.
	 */
	private static final String JAVA_COMP_ENV = "java:/comp/env";
	private static final Log log = LogFactory.getLog(DBCPJndiConnectionPoolFactory.class);

	private String jndiName;
	private String dsConnectionFactoryClassname;
	private String user;
	private String password;
	/**
	 * Has an effect only if the base class cipher is non-null as well.
	 */
	private boolean usePasswordCipher;

	/**
	 * Crea el ConnectionFactory
	 *
	 * @see ar.com.zenremex.sam.ds.DBCPConnectionPoolFactory#createConnectionFactory(java.util.Properties)
	 */
	protected ConnectionFactory createConnectionFactory(Properties dbProps)	throws TransactionException {
		// This writes into the caller's Properties object. The connection factory itself takes the
		// credentials from the getters instead.
		if (getUser() != null) {
			dbProps.setProperty("user", getUser());
		}
		if (getPassword() != null) {
			dbProps.setProperty("password", getPassword());
		}

		DataSource ds = null;
		ConnectionFactory cf = null;
		try {
			Context initContext = new InitialContext();
			// Only NamingException is translated. If the looked-up object is not a Context or a
			// DataSource, the ClassCastException propagates unchanged.
			Context envContext = (Context)initContext.lookup(JAVA_COMP_ENV);
			ds = (DataSource)envContext.lookup(getJndiName());
		} catch (NamingException e) {
			throw new TransactionException("Cannot create datasource JNDI name: "+ getJndiName(), e);
		}

		cf = createDataSourceConnectionFactory(ds);
		return cf;
	}

	/**
	 * Picks one of four ways to build the factory: with or without credentials, and standard or
	 * custom class.
	 */
	private ConnectionFactory createDataSourceConnectionFactory(DataSource ds) throws TransactionException {
		ConnectionFactory cf = null;

		log.debug("creating DataSourceConnectionFactory");
		// Both values must be non-null. If only one is set, the factory is built without any
		// credentials.
		if (getUser() != null && getPassword() != null) {
			if (getDsConnectionFactoryClassname() == null) {
				// se utiliza el source ConnectionFactory estándard
				cf = new DataSourceConnectionFactory(ds, getUser(), getPassword());
			} else {
				// se utiliza una clase alternativa en lugar del ConnectionFactory default
				log.debug("creating User specific DataSourceConnectionFactory: "
					+ getDsConnectionFactoryClassname());
				try {
					Class dsConnectionFactoryClassObj = Class.forName(getDsConnectionFactoryClassname());
					// getConstructor finds only public constructors, so a custom class needs a
					// public constructor taking (DataSource, String, String).
					Constructor constructor = dsConnectionFactoryClassObj
						.getConstructor(new Class[] { DataSource.class, String.class, String.class });
					cf = (ConnectionFactory)constructor
						.newInstance(new Object[] { ds, getUser(), getPassword() });
				} catch (Exception e) {
					log.fatal("Cannot create an instance of "+ getDsConnectionFactoryClassname());
					throw new TransactionException("Cannot create an instance of " + getDsConnectionFactoryClassname(), e);
				}
			}
		} else {
			if (getDsConnectionFactoryClassname() == null) {
				// se utiliza el source ConnectionFactory estándard
				cf = new DataSourceConnectionFactory(ds);
			} else {
				// se utiliza una clase alternativa en lugar del ConnectionFactory default
				try {
					log.debug("creating User specific DataSourceConnectionFactory: "
						+ getDsConnectionFactoryClassname());
					Class dsConnectionFactoryClassObj = Class.forName(getDsConnectionFactoryClassname());
					// Without credentials, the custom class needs a public one-argument
					// (DataSource) constructor instead.
					Constructor constructor = dsConnectionFactoryClassObj
						.getConstructor(new Class[] { DataSource.class });
					cf = (ConnectionFactory)constructor.newInstance(new Object[] { ds });
				} catch (Exception e) {
					log.fatal("Cannot create an instance of "+ getDsConnectionFactoryClassname());
					throw new TransactionException("Cannot create an instance of " + getDsConnectionFactoryClassname(), e);
				}
			}
		}

		log.debug("DataSourceConnectionFactory successfully created.");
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
		// Decrypts on every call, and createConnectionFactory reads the password several times.
		if (isUsePasswordCipher() && getCipher() != null) {
			return getCipher().decrypt(password);
		} else {
			return password;
		}
	}

	/**
	 * Indica si el método createConnectionFactory
	 * requiere user y password como parámetro.
	 */
	public boolean areUserAndPasswordRequired() {
		// Returns true when either value is missing, and false only when both are present.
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

	/**
	 * @return Returns the jndiName.
	 */
	public String getJndiName() {
		return jndiName;
	}

	/**
	 * @param jndiName The jndiName to set.
	 */
	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	/**
	 * When null, DBCP's DataSourceConnectionFactory is used.
	 */
	public String getDsConnectionFactoryClassname() {
		return dsConnectionFactoryClassname;
	}

	public void setDsConnectionFactoryClassname(String dsConnectionFactoryClassname) {
		this.dsConnectionFactoryClassname = dsConnectionFactoryClassname;
	}
}
