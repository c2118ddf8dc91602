package ar.com.zenremex.sam.struts;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.TransactionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * Generic Action implementation for SAM application
 * 
 */
public abstract class SAMAction extends Action {

    private static final Log log = LogFactory.getLog(SAMAction.class);

    /**
     * 
     * Perform the specific action that is required. This method simply obtains
     * the current SAM Context instance and delegates to the context-aware
     * execute method.
     * 
     * @param <code>mapping</code> The ActionMapping used to select this
     *        instance
     * @param <code>form</code> The optional ActionForm bean for this request
     *        (if any)
     * @param <code>request</code> The HTTP request we are processing
     * @param <code>response</code> The HTTP response we are creating
     * 
     * @return ActionForward describing the next control flow.
     * @throws Exception
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // getSession() creates a session if none exists; context is null when no
        // SAMRequestProcessor stored one under SAM_CONTEXT_KEY, and subclasses receive that null.
        IContext context = (IContext) request.getSession().getAttribute(
                SAMStrutsGlobals.SAM_CONTEXT_KEY);

        // Dispatches to the abstract five-argument overload; Java picks it by the extra IContext
        // parameter.
        return execute(mapping, form, context, request, response);
    }

    /**
     * Perform the specific action that is required.
     * 
     * @param context
     * 
     * @param <code>mapping</code> The ActionMapping used to select this
     *        instance
     * @param <code>form</code> The optional ActionForm bean for this request
     *        (if any)
     * @param <code>request</code> The HTTP request we are processing
     * @param <code>response</code> The HTTP response we are creating
     * 
     * @return ActionForward describing the next control flow.
     * @throws Exception
     */
    public abstract ActionForward execute(ActionMapping mapping,
            ActionForm form, IContext context, HttpServletRequest request,
            HttpServletResponse response) throws Exception;

    /**
     * Returns the ServiceAcessManager instance.
     * 
     * @return IServiceAccessManager
     */
    public IServiceAccessManager getSAM() throws GeneralException {
        // The cast requires this action to run under SAMServlet; any other ActionServlet fails
        // here with ClassCastException.
        return ((SAMServlet) getServlet()).getSAM();
    }

    /**
     * Execute the specified transaction.
     * 
     * @param transaction
     * @throws TransactionException
     */
    protected void execute(String manager, String transaction,
            Object parameter, IContext context) throws TransactionException,
            GeneralException {

        // manager selects the transaction manager by name; note that parameter is passed last,
        // after context.
        getSAM().getTransactionManager(manager).execute(transaction, context,
                parameter);
    }

    /**
     * Check the incoming request for a valid transaction token value and
     * resets the token. For use with the
     * <code>&lt;html:form&gt;, &lt;html:token&gt;</code> and supporting
     * tags.
     * 
     * @param request
     * @exception InvalidTokenException
     */
    public void checkToken(HttpServletRequest request)
            throws InvalidTokenException {

        // Always resets, so a second submit of the same form page fails the check.
        checkToken(request, true);
    }

    /**
     * Check the incoming request for a valid transaction token value. For use
     * with the <code>&lt;html:form&gt;, &lt;html:token&gt;</code> and
     * supporting tags.
     * 
     * @param request
     * @param reset
     *            set true to reset the token value
     * @exception InvalidTokenException
     */
    public void checkToken(HttpServletRequest request, boolean reset)
            throws InvalidTokenException {

        // With reset true, Struts removes the session token during the check, even when the check
        // fails.
        if (!isTokenValid(request, reset)) {
            throw new InvalidTokenException(
                    "The token is invalid for this transaction.");
        }
    }
}
