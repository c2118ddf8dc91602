package ar.com.rensatec.samx.ds;

import ar.com.zenremex.GeneralException;
import ar.org.bbva.util.ResourceUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Factory class to create Vector of SAMXDsConfigs from XML configuration file
 *
 */
public class SAMXDsDigesterFactory 
{
	private static final Log log = LogFactory.getLog(SAMXDsDigesterFactory.class);
	/**
	 * Digester XML configuration file
	 */
	public static final String SAM_DIGESTER_CONFIG_FILENAME = "ar/com/rensatec/samx/ds/samx-ds-digester-config.xml";

	/**
	 * Pairs of public identifier and classpath DTD resource. The loop reads index i+1, so the
	 * array length must stay even.
	 */
	protected String[] registrations =  
	{ 
		"-//Service Access Manager//DTD Service Access Manager Ext Configuration//EN",
		"/ar/com/rensatec/samx/ds/samx-ds-config.dtd",
	};

	/**
	 * Método de reconfiguración
	 * @param	filename nombre del archivo de configuración XML
	 * @return	vector con los objetos de configuración leídos del archivo
	 */
	public Vector create(String filename) throws GeneralException 
	{
		Vector vecResult = null;
		InputStream config = null;
		log.info("creating ");
		
		if (filename == null)
			throw new GeneralException("Missing filename parameter.");

		// Create instance of the text digester
		URL xmlConfig = ResourceUtils.getResourceURL(SAM_DIGESTER_CONFIG_FILENAME);
		if (xmlConfig == null)
			throw new GeneralException(new StringBuffer("File not found: ").append(SAM_DIGESTER_CONFIG_FILENAME).toString());

		// The parsing rules come from a resource located through ResourceUtils. The file being
		// parsed is opened from the filesystem below.
		Digester digester = DigesterLoader.createDigester(xmlConfig);

		// Setup the SAX Error Handler to throw Exceptions
		digester.setErrorHandler(new ErrorHandler() 
		{
			// Both fatal and recoverable errors are rethrown, so any validation error stops the
			// parse and is wrapped at the catch below. Warnings are dropped.
			public void fatalError(SAXParseException ex) throws SAXParseException 
			{
				ex.fillInStackTrace();
				throw ex;
			}

			public void error(SAXParseException ex) throws SAXParseException 
			{
				ex.fillInStackTrace();
				throw ex;
			}

			public void warning(SAXParseException ex) 
			{
			  // just ignore warnings
			}
		});

		// Register the SAM local DTDs
		for (int i = 0; i < registrations.length; i += 2) 
		{
			// Maps the public identifier in the DOCTYPE to the bundled DTD. If that resource is
			// absent, the pair is skipped without notice.
			URL url = getClass().getResource(registrations[i + 1]);
			if (url != null) digester.register(registrations[i], url.toString());
		}

		digester.setValidating(true);
		log.info(new StringBuffer("parsing SAMXDsConfig from: ").append(filename).toString());
		
		try 
		{
			// The filename is a plain filesystem path, relative to the working directory unless
			// absolute.
			config = new FileInputStream(filename);
		} 
		catch (FileNotFoundException e) 
		{
			throw new GeneralException(new StringBuffer("Error archivo de configuracion no encontrado: ").append(filename).toString(), e);
		}
		
		try 
		{
			// Now parse the file
			vecResult = (Vector)digester.parse(config);
		} 
		catch (Exception ex) 
		{
			throw new GeneralException(new StringBuffer("Error while parsing XML configuration file: ").append(filename).toString(), ex);
		}

		log.info("Vector de SAMXDsConfig created.");
		return vecResult;
	}
}
