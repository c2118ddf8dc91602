/*
 * Keeps two name-keyed registries of IDataSourceFactory objects, one global and one per user, and
 * an optional password cipher. Global factories are given whatever cipher is registered at the
 * moment they are registered. So registerDataSourceCipher must be called before
 * registerGlobalDataSourceFactory if their passwords are to be decrypted. User factories are never
 * given the cipher here. destroy only forgets the factories and does not close any data sources
 * they created.
 */
package ar.com.zenremex.sam.ds;

import ar.com.zenremex.sam.TransactionException;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementación simple de un data source factory manager
 *
 */
public class DataSourceFactoryManagerImpl implements IDataSourceFactoryManager {

    private static final Log log = LogFactory.getLog(DataSourceFactoryManagerImpl.class);
    /**
     * Hashtable rejects null keys and values, so a factory whose getName() is null fails with a
     * NullPointerException on registration.
     */
    private Map globalFactories;
    private Map userFactories;
    /**
     * Stays null until registerDataSourceCipher is called.
     */
    private IDataSourceCipher cipher;

    /**
     * Creates a DataSourceFactoryManager.
     */
    public DataSourceFactoryManagerImpl() {
        globalFactories = new Hashtable();
        userFactories = new Hashtable();
    }

    /**
     * @see ar.com.zenremex.sam.ds.IDataSourceFactoryManager#init()
     */
    public void init() throws TransactionException {
    }

	/**
	 * Registra un cifrador de passwords de datasource
	 *
	 * @param cipher
	 */
	public void registerDataSourceCipher(IDataSourceCipher cipher){
		// Passing null fails on the init call below, after the field has already been set to null.
		this.cipher = cipher;
		this.cipher.init();
		log.info("Datasource Password Cipher registered. class: "
				+cipher.getClass().getName());
	}

	/**
     *  @see ar.com.zenremex.sam.ds.IDataSourceFactoryManager#registerGlobalDataSourceFactory(ar.com.zenremex.sam.ds.IDataSourceFactory)
     */
    public void registerGlobalDataSourceFactory(IDataSourceFactory factory) {
        String name = factory.getName();
        // Uses the current cipher, which may be null. Factories registered earlier keep whatever
        // they were given.
        factory.setCipher(cipher);
        // Registering a second factory under the same name replaces the first one.
        globalFactories.put(name, factory);
        log.info("Global DataSource factory registered. name: " + name + ". factory: " + factory);
    }

    /**
     *  @see ar.com.zenremex.sam.ds.IDataSourceFactoryManager#removeGlobalDataSourceFactory(String)
     */
    public void removeGlobalDataSourceFactory(String name) {
    	globalFactories.remove(name);
    	log.debug("the Global DataSource factory registered by the name " + name + " was removed.");
    }

    /**
     *  @see ar.com.zenremex.sam.ds.IDataSourceFactoryManager#getGlobalDataSourceFactory(java.lang.String)
     */
    public IDataSourceFactory getGlobalDataSourceFactory(String name) {
        IDataSourceFactory factory = (IDataSourceFactory)globalFactories.get(name);
        return factory;
    }

    /**
     *  @see ar.com.zenremex.sam.ds.IDataSourceFactoryManager#getGlobalDataSourceFactories()
     */
    public Map getGlobalDataSourceFactories() {
        // A read-only view of the live table, so later registrations and removals show through it.
        return Collections.unmodifiableMap(globalFactories);
    }

    /**
     *  @see ar.com.zenremex.sam.ds.IDataSourceFactoryManager#registerUserDataSourceFactory(ar.com.zenremex.sam.ds.IDataSourceFactory)
     */
    public void registerUserDataSourceFactory(IDataSourceFactory factory) {
        String name = factory.getName();
        // Unlike the global registry, this leaves the factory's cipher untouched.
        userFactories.put(name, factory);
        log.info("User DataSource factory registered. name: " + name + ". factory: " + factory);
    }

    /**
     *  @see ar.com.zenremex.sam.ds.IDataSourceFactoryManager#removeUserDataSourceFactory(String)
     */
    public void removeUserDataSourceFactory(String name) {
    	userFactories.remove(name);
    	log.debug("the User DataSource factory registered by the name " + name + " was removed.");
    }

    /**
     *  @see ar.com.zenremex.sam.ds.IDataSourceFactoryManager#getUserDataSourceFactory(java.lang.String)
     */
    public IDataSourceFactory getUserDataSourceFactory(String name) {
        IDataSourceFactory factory = (IDataSourceFactory)userFactories.get(name);
        return factory;
    }

    /**
     *  @see ar.com.zenremex.sam.ds.IDataSourceFactoryManager#getUserDataSourceFactories()
     */
    public Map getUserDataSourceFactories() {
        return Collections.unmodifiableMap(userFactories);
    }

    /**
     * @see ar.com.zenremex.sam.ds.IDataSourceFactoryManager#destroy()
     */
    public void destroy() throws TransactionException {
        // Only empties the registries. Pools already created by these factories stay open.
        globalFactories.clear();
        userFactories.clear();
    }
}
