package ar.com.zenremex.sam.struts;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.factory.SAMReference;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionServlet;

/**
 * ActionServlet that registers a listener destroying the user's SAM context
 * when the session is invalidated.
 * 
 */
public class SAMServlet extends ActionServlet implements SAMStrutsGlobals {
    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(SAMServlet.class);

    /**
     * The listener that deletes the defined SAM context stored in the session
     * for the user when the session is invalidated.
     */
    protected HttpSessionBindingListener sessionInvalidationListener = new SessionInvalidatedListener(
            this);

    /**
     * Registers the session invalidation listener in the session if it is not
     * already present, and assigns the request to the ActionServlet.
     */
    protected void process(HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {

        // obtenemos la sesion, creandola si no existe
        HttpSession session = null;
        try {
            session = request.getSession(true);
        } catch (Exception e) {
            session = request.getSession(true);
        }
        // The check is repeated under the session lock so only one listener is bound per session.
        // Replacing an existing binding could fire valueUnbound on the old value and destroy the
        // user's context.
        if (session.getAttribute(SESSION_INVALIDATED_LISTENER_KEY) == null) {
            synchronized (session) {
                if (session.getAttribute(SESSION_INVALIDATED_LISTENER_KEY) == null) {
                    session.setAttribute(SESSION_INVALIDATED_LISTENER_KEY,
                            this.sessionInvalidationListener);
                }
            }
        }

        // The listener is registered before Struts processes the request, so it is present even if
        // processing later fails.
        super.process(request, response);
    }

    /**
     * SAM getter
     * 
     * @return the SAM instance
     * @throws GeneralException
     */
    public IServiceAccessManager getSAM()
            throws GeneralException {
        return SAMReference.getSAM();
    }

    /**
     * 
     * Listener notificado de la invalidación la sesión. Responsable de destruir
     * el contexto de usuario SAM.
     */
    protected void sessionInvalidated(HttpSession session) {
        // Runs whenever the listener attribute is unbound: on invalidation, timeout or explicit
        // removal. The context attribute may be null if no context was ever created.
        String sessionID = session.getId();
        // Se destruye el contexto asociado al usuario
        try {
            getSAM().getContextManager().destroyContext(
                    sessionID,
                    (IContext) session
                            .getAttribute(SAMStrutsGlobals.SAM_CONTEXT_KEY));
            session.removeAttribute(SAMStrutsGlobals.SAM_CONTEXT_KEY);
        } catch (Exception e) {
            // Errors are swallowed so session invalidation still completes.
            log.error("error while destroying user context: " + sessionID, e);
        }
    }

    /**
     * A static nested class that holds only the servlet, so the single listener instance can be
     * shared by all sessions.
     */
    private static class SessionInvalidatedListener implements
            HttpSessionBindingListener {

        private SAMServlet servlet;

        SessionInvalidatedListener(SAMServlet servlet) {
            this.servlet = servlet;
        }

        /**
         * No es necesario implementar el metodo valueBound
         * 
         * @param hsbe
         */
        public void valueBound(HttpSessionBindingEvent hsbe) {
        }

        public void valueUnbound(HttpSessionBindingEvent hsbe) {
            // Unbinding the listener by any means destroys the user's SAM context.
            servlet.sessionInvalidated(hsbe.getSession());
        }
    }

}
