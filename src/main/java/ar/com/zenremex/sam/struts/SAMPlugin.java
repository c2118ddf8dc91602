package ar.com.zenremex.sam.struts;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.TransactionRuntimeException;
import ar.com.zenremex.sam.factory.SAMReference;
import ar.org.bbva.util.IResourceLoader;
import ar.org.bbva.util.ResourceUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.PlugInConfig;

/**
 * Plugin de Struts que configura SAMReference con los parametros del plugin.
 * 
 * 
 */

public class SAMPlugin implements PlugIn, SAMStrutsGlobals {
    /** La instancia propia de Log. */
    private static Log log = LogFactory.getLog(SAMPlugin.class);

    /** El Servlet de Acciones. */
    protected ActionServlet servlet = null;

    /** Referencia de SAM. */
    protected SAMReference samReference = null;

    /**
     * Inicializa la referencia de SAM con los parametros definidos en el
     * descriptor del plugin.
     * 
     * @param servlet
     *            The ActionServlet for this web application
     * @param config
     *            The ApplicationConfig for our owning module
     * @exception ServletException
     *                if we cannot configure ourselves correctly
     */
    public void init(ActionServlet servlet, ModuleConfig config)
            throws ServletException {

        // El agregado del cargador de recursos permite a SAMReference obtener el archivo
        // de parametros

        log.info("creating ServiceAccessManager Reference.");

        // The loader is registered before the parameters are read, so SAMReference can load its
        // files through the servlet context. Each call to init adds another loader.
        ResourceUtils.addResourceLoader(new ServletContextResourceLoader(
                servlet.getServletContext()));

        this.servlet = servlet;

        try {
            // Only the plug-in entry whose class name equals SAMPlugin exactly is found. A
            // subclass registered under its own name gets null and fails below.
            Map parameters = getParameters(config);
            if (parameters == null) {
                throw new GeneralException("Missing SAMPlugin configuration");
            }
            Properties props = new Properties();
            // The values come from the set-property entries of the plug-in descriptor.
            props.putAll(parameters);
            SAMReference.setProperties(props);
        } catch (Exception e) {
            this.log.error(
                    "error while creating Service Access Manager Reference", e);
            // Every failure, including missing configuration, becomes an UnavailableException.
            // Only the cause's message is kept; the stack trace goes to the log.
            throw new UnavailableException(
                    "Error while  creating Service Access Manager; "
                            + e.getMessage());
        }

        log.info("ServiceAccessManager Reference created.");
    }

    /**
     * Libera los recursos abiertos.
     */
    public void destroy() {
        // A static call, so it acts on SAMReference as a whole rather than on this instance.
        SAMReference.destroy();
    }

    /**
     * Obtiene los parametros de configuracion definidos en el descriptor del
     * plugin.
     * 
     * @param config
     *            The ApplicationConfig for our owning module
     * @return Propiedades de configuracion o null si no las posee.
     */
    protected static Map getParameters(ModuleConfig config) {
        PlugInConfig[] plugInConfigs = config.findPlugInConfigs();
        Map parameters = null;

        // The first matching entry wins; if no entry matches, parameters stays null.
        for (int i = 0; i < plugInConfigs.length; i++) {

            if (SAMPlugin.class.getName().equals(
                    plugInConfigs[i].getClassName())) {
                parameters = plugInConfigs[i].getProperties();
                break;
            }
        }
        return parameters;
    }

    /**
     * An inner class, so each instance keeps a reference to its enclosing SAMPlugin.
     */
    class ServletContextResourceLoader implements IResourceLoader {

        private ServletContext context;

        ServletContextResourceLoader(ServletContext context) {
            this.context = context;
        }

        /*
         * (non-Javadoc)
         * 
         * @see ar.org.bbva.util.IResourceLoader#getResource(java.lang.String)
         */
        public URL getResource(String resourcePath)
                throws TransactionRuntimeException {

            try {
                // ServletContext resolves paths starting with "/" against the web application
                // root. Checked failures are wrapped in an unchecked TransactionRuntimeException.
                return this.context.getResource(resourcePath);
            } catch (Exception ex) {
                throw new TransactionRuntimeException(
                        "Error while trying to get the resource: "
                                + resourcePath, ex);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * ar.org.bbva.util.IResourceLoader#getResourceAsStream(java.lang.String)
         */
        public InputStream getResourceAsStream(String resourcePath)
                throws TransactionRuntimeException {
            try {
                // A missing resource yields null here, not an exception.
                return this.context.getResourceAsStream(resourcePath);
            } catch (Exception ex) {
                throw new TransactionRuntimeException(
                        "Error while trying to get the resource: "
                                + resourcePath, ex);
            }

        }

    }

}
