package ar.com.zenremex.sam.factory;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.ITransaction;
import ar.com.zenremex.sam.ITransactionManager;
import ar.com.zenremex.sam.TransactionException;
import ar.org.bbva.util.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.Rule;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.commons.digester.xmlrules.DigesterRulesSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Importa transacciones desde un conjunto de configuraciones XML independientes.
 *
 */
public class ImportTransactionsRule extends Rule implements DigesterRulesSource {

    private static Log log = LogFactory.getLog(ImportTransactionsRule.class);

    /**
     * The Digester configuration file.
     */
    public final static String TRX_DIGESTER_CONFIG_FILENAME =
        "ar/com/zenremex/sam/factory/trxs-digester-config.xml";

    /**
     * The registrations to use with the xml digester parser, which contain
     * the publicIds and corresponding dtd's/schemas.
     */
    protected String[] registrations =
        { "-//Service Access Manager//DTD Transaction Configuration//EN",
          "/ar/com/zenremex/sam/factory/trxs-config.dtd"};

    /**
     * true for validating parser, false for non-validating.
     */
    private boolean validate = true;

    /**
     * Receive notification of the beginning of an element.
     *
     * @param namespace the namespace
     * @param name the element name
     * @param attributes the element's attributes
     *
     * @throws TransactionException if there's an error during the element's processing
     */
    public void begin(String namespace, String name, Attributes attributes) throws Exception {

        // The folder is looked up as a classpath resource. The extension is matched as a plain
        // filename suffix: "trx" matches both "a.trx" and "atrx".
        final String folderName = attributes.getValue("folder");
        final String extension = attributes.getValue("extension");

        // The enclosing Transaction Manager must be on top of the outer digester's stack when this
        // element begins. It becomes the root object of every imported file.
        ITransactionManager trxManager = (ITransactionManager) this.digester.peek(0);
        ITransaction trx = null;

        // vemos si la carpeta existe en el classpath
        URL url = ResourceUtils.getResourceURL(folderName);
        if (url == null) {
            throw new TransactionException("Folder not found: " + folderName);
        }

        // creamos un filtro por la extension indicada
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String fname) {
                return fname.endsWith(extension);
            }
        };

        // buscamos en esa carpeta todos los archivos con esa extension
        File folder = new File(url.getFile());
        // The resource URL is read as a file path, so the folder must be a directory on disk.
        // Inside a jar, listFiles returns null and the warning below is logged.
        File[] files = folder.listFiles(filter);

        // An empty or missing folder is only a warning, and no digester is built.
        if (files == null || files.length == 0) {
            log.warn("Folder " + folderName + " contains no trx files.");
            return;
        }

        URL digesterConfig = ResourceUtils.getResourceURL(TRX_DIGESTER_CONFIG_FILENAME);
        // A separate digester with its own rules parses the imported files, so the outer
        // digester's stack is left as it was.
        Digester digester = DigesterLoader.createDigester(digesterConfig);
        // Errors and fatal errors abort the parse, and warnings are dropped.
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
        for (int i = 0; i < registrations.length; i += 2) {
            URL schemaURL = this.getClass().getResource(registrations[i + 1]);
            if (schemaURL != null) {
                digester.register(registrations[i], schemaURL.toString());
            }
        }
        digester.setValidating(validate);

        // ahora por CADA archivo
        Object obj = null;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            log.info("parsing Transaction Manager '" + name + "' config from: " + file);
            try {
                final InputStream is = new FileInputStream(file);
                // The digester is reused across files, so the manager is pushed again before every
                // parse. parse returns the digester's root object, which here is trxManager.
                digester.push(trxManager); // hay que pushear esto antes de parsear
                obj = digester.parse(is);
            }
            catch (Exception e) {
                // The first failing file stops the whole import. Whatever earlier files already
                // applied to the manager stays in place.
                throw new GeneralException("Error while parsing XML configuration file.", e);
            }
            if (obj == null) {
                throw new TransactionException("The parse of the Transaction resulted in null.");
            }
            else {
                log.info("Transaction parsed ok: " + name);
            }

        }

        // cerramos el digester
        digester.clear();
    }

    /**
     * Agrega esta regla al digester recibido.
     *
     * @param digester The Digester instance to which the new Rule instances
     * should be added.
     */
    public void getRules(Digester digester) {
        // The empty pattern leaves it to the rules XML to decide which element this rule fires on.
        digester.addRule("", this);
    }

}
