/*
 * Declares lookup, clearing and destruction of named IDataSource instances, one by name or all at
 * once, plus a map view of those held.
 */
package ar.com.zenremex.sam;

import ar.com.zenremex.sam.ds.IDataSource;

import java.util.Map;

public interface IDataSourceManager {
	public IDataSource getDataSource(String subDataSourceName)  throws TransactionException;
	public Map getDataSources();
	public void clearDataSource(String key) throws TransactionException;
	public void clearAllDataSources();
	public void destroyDataSource(String key) throws TransactionException;
	public void destroyAllDataSources();
	public void destroy();
}
