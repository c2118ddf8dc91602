/*
 * Extends the DBCP driver pool factory so that its bean properties can be filled from properties
 * files. Calling setDriverPropFile or setPoolPropFile stores the file name and then loads that
 * file at once. Each key in the file is written onto this object as a bean property of the same
 * name. createDataSource delegates to the parent and counts the data sources it returns. The count
 * and the construction time are exposed through getCantConexiones and getDesde.
 */
package ar.com.rensatec.samx.ds;

import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.ds.DBCPDriverConnectionPoolFactory;
import ar.com.zenremex.sam.ds.IDataSource;
import ar.org.bbva.util.ResourceUtils;

import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBCPDriverConnectionPoolFactoryExt extends DBCPDriverConnectionPoolFactory 
{
	private static final Log log = LogFactory.getLog(DBCPDriverConnectionPoolFactoryExt.class);

	private String driverPropFile;
	private String poolPropFile;
	/**
	 * Construction time of this factory, which getDesde returns to give the counter a start point.
	 */
	private Date desde = new Date();
	/**
	 * Incremented only after the parent returns a data source, so a creation that throws is not
	 * counted.
	 */
	private int nCantConexiones = 0;
	
	/// Clase SAMX
	public DBCPDriverConnectionPoolFactoryExt() 
	{
		super();
	}
	
	/**
	 * Loads the named config resource and sets each key as a same-named property of this object;
	 * failures are logged and never thrown to the setter's caller.
	 */
	private void loadPropFile(String szPropFile)
	{
		PropertyUtilsBean propsUB = new PropertyUtilsBean();
		Properties props = new Properties();
		
		log.debug(new StringBuffer("Vamos a parsear el properties:").append(szPropFile).toString());
		try 
		{
			// try-with-resources closes the stream before the keys are applied.
			try (InputStream config = ResourceUtils.getConfigResource(szPropFile)) {
				props.load(config);
			}
			for (Enumeration enumeration = props.propertyNames(); enumeration.hasMoreElements(); ) 
			{
				String szPropKey = (String)enumeration.nextElement();
				String szPropValue = props.getProperty(szPropKey);
				
				log.debug(new StringBuffer("Cargando la propiedad ").append(szPropKey).append("...").toString());

				// Text values are converted to the property's declared type: for "key=8" on an int
				// property an Integer 8 is set, and "true" on a boolean becomes Boolean.TRUE.
				if (propsUB.getPropertyType(this, szPropKey) == String.class)
					propsUB.setSimpleProperty(this,szPropKey, szPropValue);
				else if (propsUB.getPropertyType(this, szPropKey) == int.class)
						propsUB.setSimpleProperty(this, szPropKey, new Integer(szPropValue));
					else if (propsUB.getPropertyType(this, szPropKey) == boolean.class)
							propsUB.setSimpleProperty(this, szPropKey, new Boolean(szPropValue));
						else 
							log.error(new StringBuffer("La propiedad ").append(szPropKey).append(" no se puede setear por no ser String o un int o un boolean").toString());
			}
		} 
		catch (Exception e) 
		{
			// Any exception ends the loop, so the keys not yet visited stay unset.
			log.error(new StringBuffer("No se pudo procesar el archivo de configuración: ").append(szPropFile).toString(), e);
		}
	} 


	public String getDriverPropFile() {
		return driverPropFile;
	}


	public void setDriverPropFile(String driverPropFile) {
		this.driverPropFile=driverPropFile;
		// The name is stored before loading, so getDriverPropFile returns it even when the load
		// fails.
		loadPropFile(driverPropFile);
	}


	public String getPoolPropFile() {
		return poolPropFile;
	}


	public void setPoolPropFile(String poolPropFile) {
		this.poolPropFile=poolPropFile;
		loadPropFile(poolPropFile);
	}


	public IDataSource createDataSource(Properties dbProps) throws TransactionException 
	{
		IDataSource ids = super.createDataSource(dbProps);
		
		nCantConexiones++;
		
		return ids;
	}

	public String toString() 
	{
		StringBuffer buffer=new StringBuffer("[DBCPDriverConnectionPoolFactoryExt ");
		
		buffer.append(new StringBuffer("driverPropFile = ").append(this.getDriverPropFile()).append(", ").toString());
		buffer.append(new StringBuffer("poolPropFile = ").append(this.getPoolPropFile()).append(", ").toString());
		buffer.append(super.toString());
		buffer.append("]");		
		
		return buffer.toString();
	}
	
	public int getCantConexiones() {
		return nCantConexiones;
	}
	public Date getDesde() {
		return desde;
	}
}
