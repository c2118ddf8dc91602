package ar.com.zenremex.sam.struts;

/**
 * Interface fields are implicitly public static final. SAMPlugin and SAMServlet implement this
 * interface to use the keys unqualified. SAM_CONTEXT_KEY's value has no package prefix, unlike the
 * other keys.
 */
public interface SAMStrutsGlobals
{
    /**
    * The attribute key for our SAM instance.
    */
    static final String SAM_KEY =
        "ar.com.zenremex.sam.struts.SAM_KEY";

    /**
    * The session attribute key under which the HttpSessionBindingListener
    * responsible of deleting the per user SAM contexts is kept.
    */
    static final String SESSION_INVALIDATED_LISTENER_KEY =
        "ar.com.zenremex.sam.struts.SESSION_INVALIDATED_LISTENER_KEY";
        
    /**
    * The session attribute key for the user's SAM context.
    */
    static final String SAM_CONTEXT_KEY =
        "SAM_CONTEXT_KEY";
}
