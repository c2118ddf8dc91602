package ar.com.zenremex.sam.struts;

import ar.com.zenremex.sam.IContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * SAM dispatch action similar to org.apache.struts.actions.DispatchAction from
 * Struts 1.1
 * 
 */

public abstract class SAMDispatchAction extends SAMAction {

    private static final Log log = LogFactory
            .getLog(SAMDispatchAction.class);

    /**
     * The MessageResources for our error messages.
     */
    protected static MessageResources messages;

    /**
     * The message resources for this package.
     */
    static {
        // Reuses the Struts DispatchAction message bundle, so the keys dispatch.handler,
        // dispatch.recursive, dispatch.method, dispatch.return and dispatch.error must exist there.
        messages = MessageResources
                .getMessageResources("org.apache.struts.actions.LocalStrings");
    }

    /**
     * The reference to the specific class.
     */
    protected Class clazz = this.getClass();

    /**
     * The map of previously resolved Method instances, keyed by name.
     */
    protected HashMap methods = new HashMap();

    /**
     * The set of parameter types for calling this method.
     */
    protected Class types[];

    public SAMDispatchAction() {
        // Target methods must be public and declare exactly these five parameter types in this
        // order, with IContext third; getMethod looks them up by this array.
        types = (new Class[] { ActionMapping.class, ActionForm.class,
                IContext.class, HttpServletRequest.class,
                HttpServletResponse.class });
    }

    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it).
     * Return an <code>ActionForward</code> instance describing where and how
     * control should be forwarded, or <code>null</code> if the response has
     * already been completed.
     * 
     * @param mapping
     *            The ActionMapping used to select this instance
     * @param form
     *            The optional ActionForm bean for this request (if any)
     * @param request
     *            The HTTP request we are processing
     * @param response
     *            The HTTP response we are creating
     * 
     * @exception Exception
     *                if business logic throws an exception
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            IContext context, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // Identify the request parameter containing the method name
        String parameter = mapping.getParameter();
        // A mapping without a parameter attribute is a configuration error; it answers 500, and
        // returning null tells Struts the response is complete.
        if (parameter == null) {
            String message = messages.getMessage("dispatch.handler", mapping
                    .getPath());
            log.error(message);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    message);
            return (null);
        }

        // Identify the method name to be dispatched to
        String name = request.getParameter(parameter);
        if (name == null) {
            // A missing request parameter routes to the method named "unspecified", resolved
            // through reflection like any other name. An empty string is not null and is looked up
            // as a name.
            name = "unspecified";
        }
        // execute itself has the dispatch signature; dispatching to it would recurse without end.
        if ("execute".equals(name)) {
            String message = messages.getMessage("dispatch.recursive");
            log.error(message);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    message);
            return (null);
        }

        // Invoke the named method, and return the result
        return (dispatchMethod(mapping, form, context, request, response, name));
    }

    /**
     * Dispatch to the specified method.
     * 
     * @param mapping
     *            The ActionMapping used to select this instance
     * @param form
     *            The optional ActionForm bean for this request
     * @param request
     *            The HTTP request we are processing
     * @param response
     *            The HTTP response we are creating
     * @param name
     *            Name of the method to be executed
     * 
     * @exception Exception
     *                if thrown by the target method
     */
    protected ActionForward dispatchMethod(ActionMapping mapping,
            ActionForm form, IContext context, HttpServletRequest request,
            HttpServletResponse response, String name) throws Exception {

        // Make sure we have a valid method name to call.
        // This may be null if the user hacks the query string.
        if (name == null) {
            // Reached only when a caller passes null directly, because execute already substitutes
            // "unspecified".
            return unspecified(mapping, form, context, request, response);
        }

        // Identify the method object to be dispatched to
        Method method = null;
        try {
            // getMethod also finds public methods inherited from superclasses, as long as they
            // have the exact signature.
            method = getMethod(name);
        } catch (NoSuchMethodException e) {
            String message = messages.getMessage("dispatch.method", mapping
                    .getPath(), name);
            log.error(message, e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    message);
            return (null);
        }

        ActionForward forward = null;
        try {
            Object args[] = new Object[] { mapping, form, context, request,
                    response };
            // A target returning anything other than ActionForward fails this cast and is handled
            // by the ClassCastException branch below.
            forward = (ActionForward) method.invoke(this, args);

        } catch (ClassCastException e) {
            String message = messages.getMessage("dispatch.return", mapping
                    .getPath(), name);
            log.error(message, e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    message);
            return (null);

        } catch (IllegalAccessException e) {
            String message = messages.getMessage("dispatch.error", mapping
                    .getPath(), name);
            log.error(message, e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    message);
            return (null);

        } catch (InvocationTargetException e) {
            // Exceptions from the target are rethrown unwrapped, so Struts exception handlers
            // match the original type; non-Exception throwables such as Errors become a 500
            // instead.
            Throwable t = e.getTargetException();
            if (t instanceof Exception) {
                throw ((Exception) t);
            } else {
                String message = messages.getMessage("dispatch.error", mapping
                        .getPath(), name);
                log.error(message, e);
                response.sendError(
                        HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
                return (null);
            }
        }

        // Every error path above returns null and never reaches postDispatch.
        return postDispatch(forward, mapping, form, context, request, response);
    }

    /**
     * Returns the Method with the given name, caching it after the first
     * lookup.
     * 
     * @param name
     * @exception NoSuchMethodException
     * @return Method instance
     */
    protected Method getMethod(String name) throws NoSuchMethodException {

        // Struts shares one Action instance across concurrent requests, so reads and inserts on
        // the HashMap are serialized. Failed lookups are not cached, so an unknown name repeats
        // the reflection on every request.
        synchronized (methods) {
            Method method = (Method) methods.get(name);
            if (method == null) {
                method = clazz.getMethod(name, types);
                methods.put(name, method);
            }

            return (method);
        }
    }

    /**
     * Implement this method to post-process the forward returned by the
     * dispatched method. The default behaviour is to return the passed
     * forward.
     * 
     * @param forward
     * @param mapping
     * @param form
     * @param context
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward postDispatch(ActionForward forward,
            ActionMapping mapping, ActionForm form, IContext context,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // The forward passes through unchanged, including null.
        return forward;
    }

    /**
     * Implement this method in your <code>Action</code> subclass to handle
     * requests where the parameter is not specified.
     * 
     * @param mapping
     *            The ActionMapping used to select this instance
     * @param form
     *            The optional ActionForm bean for this request
     * @param request
     *            The HTTP request we are processing
     * @param response
     *            The HTTP response we are creating
     * 
     * @exception Exception
     *                if the application business logic throws an exception
     */
    public abstract ActionForward unspecified(ActionMapping mapping,
            ActionForm form, IContext context, HttpServletRequest request,
            HttpServletResponse response) throws Exception;

}
