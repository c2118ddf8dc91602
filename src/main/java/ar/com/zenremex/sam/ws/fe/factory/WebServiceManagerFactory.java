package ar.com.zenremex.sam.ws.fe.factory;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.factory.SAMReference;
import ar.com.zenremex.sam.ws.fe.WebServiceManager;
import ar.org.bbva.util.ResourceUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * WebServiceManagerFactory es el factory para crear WebServiceManagers.
 * Para tal fin se deberá pasar como parametro el nombre del
 * archivo de configuración con dicha información.
 * Se utiliza entidades externas para ser leídas por Digester
 * como el caso que el Digester registra.
 */
public class WebServiceManagerFactory {
	private static final Log log = LogFactory.getLog(WebServiceManagerFactory.class);
	/**
	 * Name to use for resource lookup.
	 * The resource should be located in the same package
	 * as this factory class.
	 */
	public static final String WS_DIGESTER_CONFIG_FILENAME = "ar/com/zenremex/sam/ws/fe/factory/ws-digester-config.xml";

	/**
	 * Public ids and DTD resources to register with Digester, in pairs.
	 */
	protected String[] registrations = {
		"-//Service Access Manager//DTD Web Service Manager Configuration//EN",
		"/ar/com/zenremex/sam/ws/fe/factory/ws-config.dtd",
	};

	/**
	 * This method reads the configuration file and delivers all the objects
	 * registered in the file. This is done through an Apache Digester
	 * instance.
	 *
	 * @return Object that the file defines.
	 * @throws Exception Any exception in the configuration of Digester
	 * @param szFilename - The name of the file to be used to configure sam.
	 * @param sam - The SAM that will be used or null if the default must be
	 * used. This is needed if the current instance of SAM hasn't finished its
	 * initialization, and it's creation process included the WebServiceManager
	 * creation.
	 */
	public Object createObject(String szFilename, IServiceAccessManager sam) throws Exception {
		if (szFilename == null || szFilename.length() == 0) {
			throw new GeneralException("Missing filename attribute.");
		}

		Object obj = null;

		Digester digester = null;

		// The Digester rules are a classpath resource. If they are missing, this fails before the
		// caller's file is opened.
		URL urlDigesterConfig = ResourceUtils.getResourceURL(WS_DIGESTER_CONFIG_FILENAME);
		if (urlDigesterConfig == null) {
			throw new GeneralException(
								new StringBuffer("File not found: ").append(WS_DIGESTER_CONFIG_FILENAME).toString());
		}

		digester = DigesterLoader.createDigester(urlDigesterConfig);

		// set up the error handler (must be done after loading custom rules)
		digester.setErrorHandler(new ErrorHandler() {
			public void fatalError(SAXParseException e) throws SAXParseException {
				e.fillInStackTrace();
				throw e;
			}

			// Validation errors are rethrown as well as fatal ones, so a document that breaks the
			// DTD stops the parse. Warnings are dropped without logging.
			public void error(SAXParseException e) throws SAXParseException {
				e.fillInStackTrace();
				throw e;
			}

			public void warning(SAXParseException e) { }
		});

		// register the DTDs
		for (int i = 0; i < registrations.length; i+=2) {
			// registrations is read in pairs (public id, resource path), so its length must be
			// even. A DTD missing from the classpath is skipped and its public id is left
			// unregistered.
			URL url = this.getClass().getResource(registrations[i+1]);
			if (url != null) {
				digester.register(registrations[i], url.toString());
			}
		}
		// Indicate that the parsing of the XML should use validation
		digester.setValidating(true);

		log.info(new StringBuffer("parsing Web Service Manager config from: ").append(szFilename).toString());

		// Dumps every system property at info level on each call.
		log.info(dumpProperties(System.getProperties(), "System properties"));

		InputStream is = ResourceUtils.getConfigResource(szFilename);

		if (is == null) {
			throw new GeneralException(new StringBuffer("Could not read: ").append(szFilename).toString());
		}

		try {
			obj = digester.parse(is);
		} catch (Exception e) {
			throw new GeneralException("Error while parsing XML configuration file: " + szFilename, e);
		}

		if (obj == null) {
			throw new TransactionException("The parse of the Transaction Manager resulted in null.");
		}

		log.info("Web Service Manager parsed ok");

		// Setear el SAM, si no se paso se utiliza el default.
		WebServiceManager wsm = (WebServiceManager) obj;
		// The parsed root must be a WebServiceManager or the cast fails. Without a caller SAM, the
		// reference factory from the config is run and the default SAM is taken from SAMReference.
		// A SAM that is still initializing must be passed in instead.
		if (sam == null) {
			wsm.getSamReferenceFactory().createSAMReference();
			sam = SAMReference.getSAM();
		}
		wsm.setSAMmanager(sam);

		// Intentando crear un contexto para el wsManager
		Map cxtParams = new HashMap();
		// Every call creates a new "webservice_session" context with no parameters.
		IContext context = sam.getContextManager().createContext("webservice_session", cxtParams);
		wsm.setContext(context);

		return obj;
	}

	public Object createObject(String szFilename) throws Exception {
		return createObject(szFilename, null);
	}
	/**
	 * Realiza un dump de las propiedades pasadas como primer parámetro.
	 * Para realizar la salida se utiliza '\n' como separador de líneas.
	 * @param props properties a volcar el contenido
	 * @param szDesc_param descripción de las propiedades.
	 * @return el contenido de las properties.
	 */
	public static String dumpProperties(Properties props, String szDesc_param) {
		// A null description is printed as empty.
		String szDesc = szDesc_param != null ? szDesc_param : "";
		String szDump = "";
		String LSEP = "" +  '\n';

		// For description "X" and one property a=1 the result is "\n--------------- Properties X
		// comienzo -------------\na = 1\n--------------- Properties X fin -------------\n".
		szDump += (LSEP + "--------------- Properties " + szDesc + " comienzo -------------" + LSEP);

		// propertyNames() also lists keys from the defaults, and getProperty() resolves them the
		// same way. Key order is not fixed.
		Enumeration en = props.propertyNames();

		while (en.hasMoreElements()) {
			String szPropKey = (String) en.nextElement();
			String szPropValue = props.getProperty(szPropKey);
			szDump += (szPropKey + " = " + szPropValue + LSEP);
		}

		szDump += ("--------------- Properties " + szDesc + " fin -------------" + LSEP);
		return szDump;

	} //dumpProperties()

}
