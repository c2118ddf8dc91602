/*
 * Builds pooled JDBC data sources on Apache Commons DBCP and Pool. A subclass supplies the raw
 * ConnectionFactory through createConnectionFactory, and createDataSource places it under a
 * GenericObjectPool configured from this bean's settings. The pool is then handed out inside
 * ObjectPoolWrapper, which adapts it to IDataSource. All settings are plain setters that must be
 * filled in before createDataSource runs, because each call reads them once to build a new,
 * independent pool. The cipher field is kept here so that subclasses can decrypt a stored
 * password.
 */
package ar.com.zenremex.sam.ds;

import ar.com.zenremex.sam.TransactionException;

import java.util.NoSuchElementException;
import java.util.Properties;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Implementa la conexión con DBCP
 *
 */
public abstract class DBCPConnectionPoolFactory implements IDataSourceFactory {

    /**
     * Static, so the nested ObjectPoolWrapper logs through this same logger.
     */
    private static final Log log = LogFactory.getLog(DBCPConnectionPoolFactory.class);
    private String name;
    private String instance;
    /**
     * Used twice: as the pool's active limit and as the wrapper's maxConection, which borrowObject
     * compares against the active count.
     */
    private int maxActive;
    private int maxIdle;
    private int minIdle;
    private int maxWait;
    /**
     * Kept as text from configuration and turned into the pool's byte constant only by
     * getWhenExhaustedActionByte.
     */
    private String whenExhaustedAction;
    private boolean testOnBorrow;
    private boolean testOnReturn;
    private int timeBetweenEvictionRuns;
    private int numTestPerEvictionRun;
    private int minEvictableIdleTime;
    private boolean testWhileIdle;
    /**
     * Filled in from outside (the manager sets it when registering a global factory). It is read
     * only by subclasses that decrypt a password.
     */
    private IDataSourceCipher cipher;

    /**
     *
     * @see ar.com.zenremex.sam.ds.IDataSourceFactory#createDataSource(java.util.Properties)
     */
    public IDataSource createDataSource(Properties dbProps) throws TransactionException {
        // Logs toString, which lists the pool settings but neither the cipher nor any subclass
        // credentials.
        log.info("creating new DataSource: " + this);

        // The subclass hook runs first, so a TransactionException from it leaves no pool behind.
        ConnectionFactory cf = createConnectionFactory(dbProps);

        // The pool is created with no object factory. The arguments are positional, so reordering
        // the getters silently swaps limits, for example maxIdle with minIdle.
        GenericObjectPool connectionPool = new GenericObjectPool(null,
                getMaxActive(), getWhenExhaustedActionByte(), getMaxWait(),
                getMaxIdle(), getMinIdle(), getTestOnBorrow(), getTestOnReturn(),
                getTimeBetweenEvictionRuns(), getNumTestPerEvictionRun(),
                getMinEvictableIdleTime(), getTestWhileIdle());

        // el PoolableConnectionFactory se registra a si mismo en el pool
        try {
            // The arguments are: no prepared-statement pool, no validation query, connections not
            // read-only, and autocommit on. Because the object is only needed for its side effect
            // on the pool, it is not stored.
            new PoolableConnectionFactory(cf, connectionPool, null, null, false, true);
        } catch (Exception e) {
            // A failure here leaves a pool with no factory, and it is simply dropped.
            throw new TransactionException("Error while creating a PoolableConnectionFactory ", e);
        }

        log.debug("connection pool " + getName() + " created");

        // Passes the raw field rather than getMaxActive(). The two are identical unless a subclass
        // overrides the getter.
        return new ObjectPoolWrapper(getName(), connectionPool, new Integer(
                this.maxActive));
    }

    /**
     * Crea el ConnectionFactory
     *
     * @throws ar.com.zenremex.sam.TransactionException
     */
    protected abstract ConnectionFactory createConnectionFactory(Properties dbProps) throws TransactionException;

    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param instance The instance to set.
     */
    public void setInstance(String instance) {
        this.instance = instance;
    }

    /**
     * @return Returns the instance.
     */
    public String getInstance() {
        return instance;
    }

    /**
     * @param maxActive The maxActive to set.
     */
    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    /**
     * @return Returns the maxActive.
     */
    public int getMaxActive() {
        return maxActive;
    }

    /**
     * @param maxIdle The maxIdle to set.
     */
    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    /**
     * @return Returns the maxIdle.
     */
    public int getMaxIdle() {
        return maxIdle;
    }

    /**
     * @param minIdle The minIdle to set.
     */
    public void setMinIdle(int minIdle) {
        this.minIdle = minIdle;
    }

    /**
     * @return Returns the minIdle.
     */
    public int getMinIdle() {
        return minIdle;
    }

    /**
     * @param maxWait The maxWait to set.
     */
    public void setMaxWait(int maxWait) {
        this.maxWait = maxWait;
    }

    /**
     * @return Returns the maxWait.
     */
    public int getMaxWait() {
        return maxWait;
    }

    /**
     * @param minEvictableIdleTime The minEvictableIdleTime to set.
     */
    public void setMinEvictableIdleTime(int minEvictableIdleTime) {
        this.minEvictableIdleTime = minEvictableIdleTime;
    }

    /**
     * @return Returns the minEvictableIdleTime.
     */
    public int getMinEvictableIdleTime() {
        return minEvictableIdleTime;
    }

    /**
     * @param numTestPerEvictionRun The numTestPerEvictionRun to set.
     */
    public void setNumTestPerEvictionRun(int numTestPerEvictionRun) {
        this.numTestPerEvictionRun = numTestPerEvictionRun;
    }

    /**
     * @return Returns the numTestPerEvictionRun.
     */
    public int getNumTestPerEvictionRun() {
        return numTestPerEvictionRun;
    }

    /**
     * @param testOnBorrow The testOnBorrow to set.
     */
    public void setTestOnBorrow(boolean testOnBorrow) {
        this.testOnBorrow = testOnBorrow;
    }

    /**
     * @return Returns the testOnBorrow.
     */
    public boolean getTestOnBorrow() {
        return testOnBorrow;
    }

    /**
     * @param testOnReturn The testOnReturn to set.
     */
    public void setTestOnReturn(boolean testOnReturn) {
        this.testOnReturn = testOnReturn;
    }

    /**
     * @return Returns the testOnReturn.
     */
    public boolean getTestOnReturn() {
        return testOnReturn;
    }

    /**
     * @param testWhileIdle The testWhileIdle to set.
     */
    public void setTestWhileIdle(boolean testWhileIdle) {
        this.testWhileIdle = testWhileIdle;
    }

    /**
     * @return Returns the testWhileIdle.
     */
    public boolean getTestWhileIdle() {
        return testWhileIdle;
    }

    /**
     * @param timeBetweenEvictionRuns The timeBetweenEvictionRuns to set.
     */
    public void setTimeBetweenEvictionRuns(int timeBetweenEvictionRuns) {
        this.timeBetweenEvictionRuns = timeBetweenEvictionRuns;
    }

    /**
     * @return Returns the timeBetweenEvictionRuns.
     */
    public int getTimeBetweenEvictionRuns() {
        return timeBetweenEvictionRuns;
    }

    /**
     * @param whenExhaustedAction The whenExhaustedAction to set.
     */
    public void setWhenExhaustedAction(String whenExhaustedAction) {
        this.whenExhaustedAction = whenExhaustedAction;
    }

    /**
     * @return Returns the whenExhaustedAction.
     */
    public String getWhenExhaustedAction() {
        return whenExhaustedAction;
    }

    /**
     * The match is exact and case-sensitive: "WHEN_EXHAUSTED_GROW" gives GROW, but
     * "when_exhausted_grow", null or an unset value fall through to FAIL.
     */
    public byte getWhenExhaustedActionByte() {
        if ("WHEN_EXHAUSTED_BLOCK".equals(whenExhaustedAction)) {
            return GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
        } else if ("WHEN_EXHAUSTED_FAIL".equals(whenExhaustedAction)) {
            return GenericObjectPool.WHEN_EXHAUSTED_FAIL;
        } else if ("WHEN_EXHAUSTED_GROW".equals(whenExhaustedAction)) {
            return GenericObjectPool.WHEN_EXHAUSTED_GROW;
        } else {
            // An unknown value never aborts pool creation. It only logs a warning and uses the
            // fail-fast policy.
            log.warn("When exhausted set with an invalid value: " + whenExhaustedAction + ". Using WHEN_EXHAUSTED_FAIL by default");
            return GenericObjectPool.WHEN_EXHAUSTED_FAIL;
        }
    }

	public IDataSourceCipher getCipher() {
		return cipher;
	}

	public void setCipher(IDataSourceCipher cipher) {
		this.cipher = cipher;
	}

	/**
	 * Devuelve el string con las propiedades del data source para el log
	 * <p>
	 * @return String con propiedades del data source para el log
	 */
	public String toString(){
		// Prints the configured string, not the byte actually used, so an invalid value appears
		// here as typed.
		StringBuffer toStringBuffer = new StringBuffer("[DBCPConnectionPoolFactory ");
		toStringBuffer.append("name = " + this.getName() + ", ");
		toStringBuffer.append("instance = " + this.getInstance() + ", ");
		toStringBuffer.append("maxActive = " + this.getMaxActive() + ", ");
		toStringBuffer.append("maxIdle = " + this.getMaxIdle() + ", ");
		toStringBuffer.append("minIdle = " + this.getMinIdle() + ", ");
		toStringBuffer.append("whenExhaustedAction = " + this.getWhenExhaustedAction() + ", ");
		toStringBuffer.append("maxWait = " + this.getMaxWait() + ", ");
		toStringBuffer.append("testOnBorrow = " + this.getTestOnBorrow() + ", ");
		toStringBuffer.append("testOnReturn = " + this.getTestOnReturn() + ", ");
		toStringBuffer.append("timeBetweenEvictionRuns = " + this.getTimeBetweenEvictionRuns() + ", ");
		toStringBuffer.append("numTestPerEvictionRun = " + this.getNumTestPerEvictionRun() + ", ");
		toStringBuffer.append("minEvictableIdleTime = " + this.getMinEvictableIdleTime() + ", ");
		toStringBuffer.append("testWhilIdle = " + this.getTestWhileIdle() + ", ");
		toStringBuffer.append("]");
		return toStringBuffer.toString();
	}

    /**
     * Adapts a Commons Pool ObjectPool to IDataSource. It turns the pool's checked exceptions into
     * TransactionException and rejects all of the sub-data-source variants.
     */
    public static class ObjectPoolWrapper implements IDataSource {

		private ObjectPool wrappedPool;
		private String name;
		/**
		 * An Integer so that it can be null, in which case borrowObject skips the limit check.
		 */
		private Integer  maxConection;

		/**
		 * Package-private, so within the package createDataSource is where instances come from.
		 */
		ObjectPoolWrapper(String name, ObjectPool pool, Integer maxConection) {
            this.name = name;
            this.wrappedPool = pool;
            this.maxConection = maxConection;
		}

		/**
		 * The pool is already usable when built, so there is nothing to prepare.
		 */
		public void init() throws TransactionException {
		}

		/**
		 * Whatever the pool hands back is returned as is. The caller owns it until it goes back
		 * through returnObject.
		 */
		public Object borrowObject() throws TransactionException {
			Object obj = null;
			try {
			    obj = wrappedPool.borrowObject();
			    log.debug("obj="+obj + " obtenido exitosamente del pool "+name);
			    return obj;
			} catch (NoSuchElementException e) {
				// The pool throws NoSuchElementException when it is exhausted or a wait times out.
				// If, say, maxConection is 10 and 10 connections are active, the limit message is
				// used. Otherwise the generic exhausted message is.
				if (maxConection!=null && maxConection.intValue()==wrappedPool.getNumActive()){
			    	throw new TransactionException("Se llego al limite de conexiones!! Maxima cantidad de conexiones:"+maxConection
			    			+ " Cantidad Activa de conexiones: "+wrappedPool.getNumActive() , e);
				}
				throw new TransactionException("Ya no hay objetos en el pool (exhausted) "+name +": "+e.getMessage(), e);
			} catch (Exception e) {
				// Any other pool or factory failure, such as being unable to open a connection, is
				// wrapped with the pool name.
				throw new TransactionException("pool "+name +": "+e.getMessage(), e);
			}
		}

		/**
		 * Objects must come from this same pool. What the pool does with a foreign object is up to
		 * it, and any exception it throws is wrapped.
		 */
		public void returnObject(Object obj) throws TransactionException {
			try {
				wrappedPool.returnObject(obj);
				log.debug("obj="+obj + " devuelto exitosamente al pool "+name);
			} catch (Exception e) {
				throw new TransactionException("pool "+name +": "+e.getMessage(), e);
			}
		}

		/**
		 * A plain pass-through. The declared UnsupportedOperationException comes from the
		 * interface.
		 */
		public int getNumActive() throws UnsupportedOperationException {
			return wrappedPool.getNumActive();
		}

		public int getNumIdle() throws UnsupportedOperationException {
			return wrappedPool.getNumIdle();
		}

        /**
         * Clearing while connections are borrowed is left to the pool, as IDataSource documents.
         */
        public void clear() throws TransactionException {
			try {
				wrappedPool.clear();
			} catch (Exception e) {
				throw new TransactionException(e);
			}
		}

		/**
		 * Unlike clear, a failure here is only logged, so callers can shut down without handling
		 * exceptions.
		 */
		public void destroy() {
		    try {
				wrappedPool.close();
			} catch (Exception e) {
			    log.error("Error while closing connection pool",e);
			}
		}

		/**
		 * metodo no soportado para object pool
		 */
		public Object borrowObject(String subDataSourceName) throws TransactionException {
			// The pool has no named sub-pools, so each named variant refuses the call. Those that
			// may throw TransactionException do so, while the int-returning ones throw
			// UnsupportedOperationException.
			throw new TransactionException("Método 'public Object borrowObject(String subDataSourceName)'"
					+ " no implementado en la clase " + this.getClass().getName());
		}

		/**
		 * metodo no soportado para object pool
		 */
		public void returnObject(String subDataSourceName, Object obj) throws TransactionException {
			throw new TransactionException("Método 'public void returnObject(String subDataSourceName, Object obj)'"
					+ " no implementado en la clase " + this.getClass().getName());
		}

		/**
		 * metodo no soportado para object pool
		 */
		public int getNumActive(String subDataSourceName) throws UnsupportedOperationException {
			throw new UnsupportedOperationException("Método 'public int getNumActive(String subDataSourceName)'"
					+ " no implementado en la clase " + this.getClass().getName());
		}

		/**
		 * metodo no soportado para un object pool
		 */
		public int getNumIdle(String subDataSourceName) throws UnsupportedOperationException {
			throw new UnsupportedOperationException("Método 'public int getNumIdle(String subDataSourceName)'"
					+ " no implementado en la clase " + this.getClass().getName());
		}

		/**
		 * metodo no soportado para object pool
		 */
		public void clear(String subDataSourceName) throws TransactionException {
			throw new TransactionException("Método 'public void clear(String subDataSourceName)'"
					+ " no implementado en la clase " + this.getClass().getName());
		}

		/**
		 * metodo no soportado para object pool
		 */
		public void destroy(String subDataSourceName) {
		    // The only named variant that does not throw: it just logs and returns.
		    log.error("Método 'public void destroy(String subDataSourceName)'"
					+ " no implementado en la clase " + this.getClass().getName());
		}

		/**
		 * Changing this after creation affects only the limit message in borrowObject, not the
		 * pool's real limit.
		 */
		public Integer getMaxConection() {
			return maxConection;
		}

		public void setMaxConection(Integer maxConection) {
			this.maxConection = maxConection;
		}
    }
}
