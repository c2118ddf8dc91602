package ar.com.zenremex.sam.factory;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.ITransactionManager;
import ar.com.zenremex.sam.TransactionException;
import ar.org.bbva.util.ResourceUtils;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Factory para la creacion de un Transaction Manager.
 * Recibe el nombre del TM y la URL del XML que lo configura, crea el TM, le asigna el nombre y lo devuelve.  
 * El tipo especifico del transaction manager creado (TM Simple, por ejemplo), lo determina el XML que lo define.
 *
 */
public class TransactionManagerCreationFactory implements ObjectCreationFactory {

	private static final Log log = LogFactory.getLog(TransactionManagerCreationFactory.class);

	/**
	 * The Digester configuration file.
	 */
	private final static String TM_DIGESTER_CONFIG_FILENAME = "ar/com/zenremex/sam/factory/tm-digester-config.xml";

	/**
	 * true for validating parser, false for non-validating.
	 */
	private boolean validate = true;

	/**
	 * Each call builds a new digester and parses its own file, producing one Transaction Manager
	 * per element. Both name and url are required, and empty strings are rejected.
	 */
	public Object createObject(Attributes attributes) throws Exception {
		
		String name = attributes.getValue("name");
		if ((name == null || name.length() == 0) ) {
			throw new GeneralException("Missing name attribute.");
		}

		String urlString = attributes.getValue("url");
		if ((urlString == null || urlString.length() == 0) ) {
			throw new GeneralException("Missing url attribute.");
		}

		ITransactionManager tm = null;

		// The config filename and the DTD registrations come from overridable getters, so a
		// subclass can change the parsing rules.
		URL digesterConfig = ResourceUtils.getResourceURL(getTMDigesterConfigFilename());
		if (digesterConfig == null) {
			throw new GeneralException("File not found: " + getTMDigesterConfigFilename());
		}
		Digester digester = DigesterLoader.createDigester(digesterConfig);
		// Errors and fatal errors are rethrown so an invalid file aborts creation. Warnings are
		// dropped.
		ErrorHandler errHandler = new ErrorHandler() {
			public void fatalError(SAXParseException exception) throws SAXParseException {
				exception.fillInStackTrace();
				throw exception;
			}
			public void error(SAXParseException exception) throws SAXParseException {
				exception.fillInStackTrace();
				throw exception;
			}
			public void warning(SAXParseException exception) {
				// will be ignored
			}
		};
		digester.setErrorHandler(errHandler);

		// register the schema/DTD
		String[] registrations = getRegistrations();
		for (int i = 0; i < registrations.length; i += 2) {
			URL schemaURL = this.getClass().getResource(registrations[i + 1]);
			if (schemaURL != null) {
				digester.register(registrations[i], schemaURL.toString());
			}
		}

		// Validation follows the validate property, on by default. Registration pairs whose DTD is
		// missing from the classpath are skipped.
		digester.setValidating(validate);

		log.info("parsing Transaction Manager '" + name + "' config from: " + urlString);

		// obtiene el config
		InputStream is = ResourceUtils.getConfigResource(urlString);
		if (is == null) {
			throw new GeneralException("Could not read: " + urlString);
		}

		Object obj = null;
		try {
			obj = digester.parse(is);
		}
		catch (Exception e) {
			throw new GeneralException(
					"Error while parsing XML configuration file: " + urlString, e);
		}
		if (obj == null) {
			throw new TransactionException("The parse of the Transaction Manager resulted in null.");
		}
		else {
			log.info("Transaction Manager parsed ok: " + name);
		}

		// The parsed root must implement ITransactionManager. This cast is outside the try, so a
		// wrong root throws ClassCastException unwrapped.
		tm = (ITransactionManager)obj;
		
		// The name is set after parsing, so the attribute from the SAM config overrides any name
		// set by the Transaction Manager file.
		tm.setName(name);
		
		return tm;
	}

	/**
	 * @return The digester config filename.
	 */
	protected String getTMDigesterConfigFilename() {
		return TM_DIGESTER_CONFIG_FILENAME;
	}

	/**
	 * @return The digester registrations.
	 */
	protected String[] getRegistrations() {
		return new String[] { "-//Service Access Manager//DTD Transaction Manager Configuration//EN",
				"/ar/com/zenremex/sam/factory/tm-config.dtd" };
	}

	/**
	 * No mantiene un digester propio.
	 * 
	 * @return Siempre null.
	 */
	public Digester getDigester() {
		return null;
	}

	/**
	 * No hace nada; el digester se crea internamente en cada creacion.
	 * 
	 * @param digester El digester.
	 */
	public void setDigester(Digester digester) {
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public boolean isValidate() {
		return validate;
	}

}
