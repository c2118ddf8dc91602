/*
 * Declares the per-user state carried into transactions: user name, password map, named data
 * sources fetched, cleared or destroyed here, string-keyed attributes, the selected sub data
 * source name, and the SAM key.
 */
package ar.com.zenremex.sam;

import ar.com.zenremex.sam.ds.IDataSource;

import java.util.Map;

public interface IContext {
	public String getUserName();
	public void setUserName(String userName);
	public void setPasswords(Map passwords);
	public Map getPasswords();
	public IDataSource getDataSource(String subDataSource) throws ar.com.zenremex.sam.TransactionException;
	public Map getDataSources();
	public void clearDataSource(String key) throws ar.com.zenremex.sam.TransactionException;
	/**
	 * Unlike the other clear and destroy methods for data sources, this one declares no
	 * TransactionException.
	 */
	public void clearAllDataSources();
	public void destroyDataSource(String dataSourceKey) throws ar.com.zenremex.sam.TransactionException;
	public void destroyAllDataSources() throws ar.com.zenremex.sam.TransactionException;
	public Object getAttribute(String key);
	public void setAttribute(String key,Object object);
	public String getSubDataSourceName();
	public void setSubDataSourceName(String subDataSourceName);
	public void destroy();
	public String getSamKey();
}
