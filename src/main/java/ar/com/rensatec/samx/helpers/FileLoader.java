package ar.com.rensatec.samx.helpers;

import ar.com.zenremex.sam.TransactionRuntimeException;
import ar.org.bbva.util.IResourceLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementacion de IResourceLoader, que leera los archivos desde el filesystem
 */
public class FileLoader implements IResourceLoader
{
	// Logger for this class
	private static final Log log = LogFactory.getLog(FileLoader.class);
	/**
	 * Base path que concatena a todo archivo al que recurra SAMX
	 */
	private String szBasePath = null;

	/**
	 * Constructor que setea el basepath en el que trabajara el Loader
	 *
	 * @param   szBasePath path de archivos
	 */
	public FileLoader(String szBasePath)
	{
		// A null base path throws NullPointerException. The slash is appended so buildFullPath can
		// concatenate, e.g. "/etc/samx" becomes "/etc/samx/".
		this.szBasePath = szBasePath;
		if(!this.szBasePath.endsWith("/")) this.szBasePath=this.szBasePath.concat("/");
		
		log.info(new StringBuffer("BasePath=").append(szBasePath).toString());
	}

	/**
	 * Metodo privado que construye el path absoluto a traves del ingreso del nombre del archivo 
	 * 
	 * @returns path absoluto.
	 */
	private String buildFullPath(String name)
	{
		// A name starting with "/" is absolute and the base path is ignored. Otherwise "a.xml"
		// becomes "/etc/samx/a.xml". A null name throws here.
		String szFullPath = name;
		if (!name.startsWith("/"))
			szFullPath = new StringBuffer(szBasePath).append(name).toString();
		
		log.info(new StringBuffer("FullPath=").append(szFullPath).toString());
		return szFullPath;
	}
	/**
	 * Gets the resource from path.
	 *
	 * @return the resource named as the parameter <code>name</code>.
	 */
	public URL getResource(String name) throws TransactionRuntimeException
	{
		String szFullPath = buildFullPath(name);

		URL url = null;

		try 
		{
			if(szFullPath!=null && new File(szFullPath).exists())
		  		url = new URL("file", "", szFullPath);
		} 
		catch (MalformedURLException ex) 
		{
			log.error(ex.getMessage(), ex);
		}
		return url;
	}

	/**
	 * Gets the resource as a stream from the file system.
	 *
	 * @return a input stream to read the resource named as the parameter <code>name</code>.
	 */
	public InputStream getResourceAsStream(String name) throws TransactionRuntimeException
	{
		String szFullPath = buildFullPath(name);

		InputStream is = null;

		if(szFullPath!=null)
		{
			// A missing file is logged and null is returned; no exception reaches the caller.
			try 
			{
				is = new FileInputStream(szFullPath);
			}
			catch(FileNotFoundException fnfex)
			{
				log.error(fnfex.getMessage(), fnfex);
			}	
		}
		
		return is;
	}
}
