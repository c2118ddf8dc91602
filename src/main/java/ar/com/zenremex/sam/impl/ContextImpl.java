package ar.com.zenremex.sam.impl;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IDataSourceManager;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.ds.IDataSource;
import ar.com.zenremex.sam.factory.SAMReference;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Per-user state tied to one SAM key: attributes, passwords and a user-level datasource manager.
 */
public class ContextImpl implements IContext, Serializable {
	private static final long serialVersionUID = -794855075567335730L;
	/**
	 * Clave usada para guardar la  password generica que se paso como parametro 
	 * en el ContextImpl constructor.
	 */
	public static final String DEFAULT_PASSWORD_KEY = "DEFAULT_PASSWORD_KEY";
	/**
	 * log de la transacción
	 */
	private static final Log log = LogFactory.getLog(ContextImpl.class);
	/**
	 * guarda el datasource manager del usuario.
	 */
	private IDataSourceManager dataSourceManager = null; // DataSource Manager
	/**
	 * almacena los atributos
	 */
	private Map attributes;
	/**
	 * almacena las passwords.
	 */
	private Map passwords;
	/**
	 * almacena el nombre de usuario.
	 */
	private String userName;
	/**
	 * guarda el sub nombre del datasource, usado para extender utilizacion de datasource.
	 */
	private String subDataSourceName = null;
	/**
	 * nombre de la access manager key con lo que identificamos la config.
	 */
	private String samKey = null; 
	/**
	 * Contructor que creará un contexto con el username dado.
	 * @param username nombre de usuario.
	 */
	public ContextImpl(String username) {
		this(null, username, null);
	}
	/**
	 * Constructor que crea el contexto bajo el samKey y username.
	 * @param samKey nombre del samKey.
	 * @param username nombre de usuario.
	 */
	public ContextImpl(String samKey, String username) {
		this(samKey, username, null);
	}
	/**
	 * Creará el contexto bajo el samKey y el username, 
	 * y también se podrá pasar la password default.
	 * @param samKey nombre del samKey.
	 * @param username nombre de usuario.
	 * @param defPassword password default.
	 */
	public ContextImpl(String samKey, String username, String defPassword) {
		log.debug("Creando el contexto bajo username: " + username);
		this.samKey=samKey;
		
		try {
			// The SAM for this key must already be registered. Otherwise construction stops with
			// only samKey assigned.
			if(SAMReference.getSAM(this.samKey)==null) {
				throw new IllegalArgumentException("El objeto ServiceAccessManager (SAM) debe estar creado para que tenga sentido crear un contexto.");
			}
		} catch (GeneralException e) {
			throw new IllegalArgumentException("No se puede recuperar el objeto SAM: "+e.getMessage());
		}
		
      	// Checked after the SAM lookup, so a missing SAM is reported first when both are wrong.
      	if (username == null) {
			throw new IllegalArgumentException("You must specify a username to create a context.");
		}
		
		userName = username;
		// Hashtable rejects null keys and values, so setAttribute with a null name or value throws
		// NullPointerException.
		passwords = new Hashtable();
		attributes = new Hashtable();
		// Receives this before construction finishes. The default password has not been stored
		// yet.
		dataSourceManager = new UserDataSourceManagerImpl(this.samKey,this);
		
		// The DEFAULT_PASSWORD_KEY entry exists only when a default password was given.
		if (defPassword != null) {
			passwords.put(DEFAULT_PASSWORD_KEY,defPassword);
		} 

		log.info("Contexto creado exitosamente para el username: "+userName);
	}
	/**
	 * Devuelve el nombre de usuario.
	 * @return nombre de usuario.
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * Seteara el map de password.
	 * @param passwords mapa de password.
	 */
	public void setPasswords(Map passwords) {
		// The given map is kept as is, not copied. destroy later clears whatever map is held,
		// including the caller's.
		this.passwords = passwords;
	}
	/**
	 * Devolvera el mapa de password.
	 * @return mapa de password.
	 */
	public Map getPasswords() {
		return passwords;
	}
	/**
	 * Devolvera el datasource buscado retornando tambien los que fueron creado bajo el manager global.
	 * @exception TransactionException
	 */
	public IDataSource getDataSource(String dataSourceName) throws TransactionException {
		// A null result becomes a TransactionException, so callers never get null back.
		IDataSource ds=dataSourceManager.getDataSource(dataSourceName);
		if(ds==null) {
			throw new TransactionException("No DataSource found for: " + dataSourceName);
		} 
		return ds;
	}
	/**
	 * Devolvera el mapa de datasource.
	 * @return mapa de datasource.
	 */
	public Map getDataSources()
	{
		return dataSourceManager.getDataSources();
	}
	/**
	 * Cerrara un datasource.
	 * @param dataSourceName nombre del datasource.
	 * @throws TransactionException
	 */
	public void clearDataSource(String dataSourceName) throws TransactionException
	{
		dataSourceManager.clearDataSource(dataSourceName);
	}
	/**
	 * Cerrara todos los datasources.
	 */
	public void clearAllDataSources()
	{
		dataSourceManager.clearAllDataSources();
	}
	/**
	 * Destruira un datasource.
	 * @param dataSourceName nombre del datasource.
	 * @throws TransactionException
	 */
	public void destroyDataSource(String dataSourceName) throws TransactionException
	{
		dataSourceManager.destroyDataSource(dataSourceName);
	}
	/**
	 * Destruira todos los datasources.
	 */
	public void destroyAllDataSources()
	{
		dataSourceManager.destroyAllDataSources();
	}
	/**
	 * Devolvera un atributo.
	 * @param name nombre del atributo.
	 * @return atributo buscado.
	 */
	public Object getAttribute(String name) {
		return attributes.get(name);
	}
	/**
	 * Seteara un atributo.
	 * @param name nombre del atributo.
	 * @param value objetivo del atributo.
	 */
	public void setAttribute(String name, Object value)
	{
		attributes.put(name, value);
	}
	/**
	 * Destruira el contexto.
	 */
	public void destroy()
	{
		// Copied first so the final log line can still name the user after userName is set to
		// null.
		String user = this.userName;

		log.debug("Destruyendo el contexto para el username: " + user);
		userName = null;
		passwords.clear();
		attributes.clear();
		// Destroys the datasources created for this user together with their resources.
		dataSourceManager.destroy();
		
		log.info("Contexto destruido exitosamente para el username: " + user);
	}
	/**
	 * Seteara el username.
	 * @param userName nombre de usuario.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSubDataSourceName() {
		return subDataSourceName;
	}

	public void setSubDataSourceName(String subDataSourceName) {
		this.subDataSourceName = subDataSourceName;
	}

	public String getSamKey() {
		return samKey;
	}
}
