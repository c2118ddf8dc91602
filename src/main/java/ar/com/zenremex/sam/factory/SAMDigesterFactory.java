/*
 * Builds and initializes a service access manager from an XML file named by the "filename"
 * property. create loads Digester rules from the classpath, makes parse errors abort, registers
 * the DTD pairs, parses the config, then calls init on the result before returning it. Subclasses
 * can swap the rules file and the DTD pairs by overriding the two protected getters.
 */
package ar.com.zenremex.sam.factory;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.org.bbva.util.ResourceUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Implementacion del initializador de un SAM.
 * Encargado de la configuracion del SAM a traves del Digester y un XML.
 */
public class SAMDigesterFactory implements ISAMFactory {

	/** log de la clase */
	private static final Log log = LogFactory.getLog(SAMDigesterFactory.class);

	private String samDigesterConfigFilename = "ar/com/zenremex/sam/factory/sam-digester-config.xml";

	/**
	 * Flat array of pairs: each even index holds a public ID and the next index holds the
	 * classpath path of its DTD, so the length must stay even for the loop below.
	 */
	private String[] registrations =
			{ "-//Service Access Manager//DTD Service Access Manager Configuration//EN",
			"/ar/com/zenremex/sam/factory/sam-config.dtd"};

	/**
	 * Crea un SAM con el filename especificado mediante los parametros.
	 */
	public IServiceAccessManager create(Properties props) throws GeneralException {

		log.info("creating ServiceAccessManager");

		String filename = props.getProperty("filename");
		if (filename == null) {
			throw new GeneralException("Missing filename parameter");
		}

		URL xmlConfig = ResourceUtils.getResourceURL(getDigesterConfigFilename());
		if (xmlConfig == null) {
			throw new GeneralException("Missing the Digester config XML");
		}

		Digester digester = DigesterLoader.createDigester(xmlConfig);
		// Errors and fatal errors are rethrown, so a malformed or DTD-invalid file stops the parse
		// and is wrapped in GeneralException below; warnings are dropped.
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
			}
		};
		digester.setErrorHandler(errHandler);

		// register the schema/DTD
		String[] registrations = getRegistrations();

		// A pair whose DTD is not on the classpath is skipped without registration.
		for (int i = 0; i < registrations.length; i += 2) {
			URL schemaURL = this.getClass().getResource(registrations[i + 1]);
			if (schemaURL != null) {
				digester.register(registrations[i], schemaURL.toString());
			}
		}
		// Validation is always on here, with no flag to turn it off.
		digester.setValidating(true);

		IServiceAccessManager result = null;

		log.info("parsing SAM config from: " + filename);

		// obtiene el SAM
		InputStream is = ResourceUtils.getConfigResource(filename);

		if (is == null) {
			throw new GeneralException("Error while reading file: " + filename);
		}

		try {
			// The cast needs the rules to yield an IServiceAccessManager root; any other type
			// throws ClassCastException, which the catch also wraps.
			result = (IServiceAccessManager) digester.parse(is);
		}
		catch (Exception e) {
			throw new GeneralException(
					"Error while parsing XML configuration file: " + filename, e);
		}

		log.info("ServiceAccessManager created.");

		// init runs only after a successful parse, so callers get an initialized SAM.
		log.info("calling init on ServiceAccessManager.");
		// lo inicializamos
		result.init();
		log.info("ServiceAccessManager init finalized.");
		return result;
	}

	/**
	 * @return The digester registrations.
	 */
	protected String[] getRegistrations() {
		return registrations;
	}

	protected String getDigesterConfigFilename() {
		return samDigesterConfigFilename;
	}

}
