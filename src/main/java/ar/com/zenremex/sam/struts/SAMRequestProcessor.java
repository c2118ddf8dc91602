package ar.com.zenremex.sam.struts;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IServiceAccessManager;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.tiles.TilesRequestProcessor;

/**
 * SAM business logic implementation of <b>RequestProcessor</b>.
 * 
 */
public class SAMRequestProcessor extends TilesRequestProcessor {

    private static final Log log = LogFactory
            .getLog(SAMRequestProcessor.class);

    /**
     * Ejecuta el pedido del cliente.
     * 
     * @param request
     *            The servlet request we are processing
     * @param response
     *            The servlet response we are creating
     * @exception IOException
     *                if an input/output error occurs
     * @exception ServletException
     *                if a processing exception occurs
     */
    public void process(HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {

        // inicializamos la session
        HttpSession session = null;

        try {
            // Forcing the session to exist here guarantees that the later request.getSession() in
            // checkSAMSessionContext returns one.
            session = request.getSession(true);
        } catch (Exception e) {
            session = request.getSession(true);
        }
        // Wrap multipart requests with a special wrapper
        request = processMultipart(request);

        // Identificamos el directorio especifico que procesaremos
        String path = processPath(request, response);
        if (path == null) {
            return;
        }
        log.debug("Processing a '" + request.getMethod() + "' for path '"
                + path + "'");

        // Reseteamos la locale si es que el usuario cambio de indioma
        // en la pagina anterior.
        processLocale(request, response);

        // Reseteamos el content type y la codificacion
        processContent(request, response);

        // Nos aseguramos de no grabar en el cache de salida.
        processNoCache(request, response);

        // Pre procesamos esta request
        if (!processPreprocess(request, response)) {
            return;
        }

        // Identificamos el objeto Action a ser ejecutado
        ActionMapping mapping = processMapping(request, response, path);
        if (mapping == null) {
            return;
        }

        // Chequear Roles del usuario conectado
        if (!processRoles(request, response, mapping)) {
            return;
        }

        // Identificamos (y opcionalmente creamos) el Form bean registrado para
        // ser usado.
        ActionForm form = processActionForm(request, response, mapping);

        // Populamos las props que fueron definidas por el user
        processPopulate(request, response, form, mapping);

        // Creamos el contexto
        ActionForward forward = null;
        try {
            // The context is created after form population but before validation and the Action,
            // so SAMAction.execute finds it in the session.
            forward = checkSAMSessionContext(request, response, form, mapping);
        } catch (Exception e) {
            // Caso el contexto no sea creado debemos informarle al usuario
            forward = processException(request, response, e, form, mapping);
        }

        // checkSAMSessionContext returns null on success, so a non-null forward here comes only
        // from processException.
        if (forward != null) {
            processForwardConfig(request, response, forward);
            return;
        }

        // Validamos que los datos sean consistentes
        if (!processValidate(request, response, form, mapping)) {
            return;
        }

        // Procesamos un forward si es necesario
        if (!processForward(request, response, mapping)) {
            return;
        }

        // Procesamos un include si es necesario
        if (!processInclude(request, response, mapping)) {
            return;
        }

        // Creamos o adquirimos la instancia de la Action
        // para procesar esta request
        Action action = processActionCreate(request, response, mapping);
        if (action == null) {
            return;
        }

        // Ejecutamos la accion
        forward = processActionPerform(request, response, action, form,
                mapping);

        // Procesamos el forward que fue retornado al servlet
        processForwardConfig(request, response, forward);
        return;

    }

    /**
     * Checks and initializes the session SAM context
     * 
     * @param mapping
     *            The ActionMapping used to select this instance
     * @param request
     *            The HTTP Request we are processing
     */
    protected ActionForward checkSAMSessionContext(HttpServletRequest request,
            HttpServletResponse response, ActionForm form,
            ActionMapping mapping) throws GeneralException {

        HttpSession session = request.getSession();
        String sessionID = session.getId();
        IContext context = null;

        // The lock is the processor instance, which every request of the module shares. Checking
        // and storing the context under it keeps concurrent requests of one session from creating
        // two contexts, at the cost of serializing creation across all sessions.
        synchronized (this) {
            context = (IContext) session
                    .getAttribute(SAMStrutsGlobals.SAM_CONTEXT_KEY);

            if (context == null) {
                // The context is keyed by session id and gets a new empty HashMap as its second
                // argument.
                context = getSAM().getContextManager().createContext(sessionID,
                        new HashMap());

                session.setAttribute(SAMStrutsGlobals.SAM_CONTEXT_KEY, context);
            }
        }

        return null;
    }

    /**
     * Returns the SAM instance
     * 
     */
    public IServiceAccessManager getSAM() throws GeneralException {
        // Like SAMAction.getSAM, this requires the ActionServlet to be a SAMServlet.
        return ((SAMServlet) getServlet()).getSAM();
    }

    /**
     * Returns the servlet for this request processor
     * 
     */
    public ActionServlet getServlet() {

        // servlet is the protected field that Struts sets in RequestProcessor.init.
        return servlet;
    }

}
