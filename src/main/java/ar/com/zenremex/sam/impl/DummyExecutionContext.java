/*
 * Provides one shared execution context whose destroy ignores both the context and the commit
 * flag, so ending it with a commit or a rollback has no effect.
 */
package ar.com.zenremex.sam.impl;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IExecutionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DummyExecutionContext implements IExecutionContext {

    /**
     * This class's logger
     */
    private static final Log log = LogFactory.getLog( DummyExecutionContext.class );

    private static IExecutionContext instance = null;

    static{
        // Built once when the class loads, so getInstance never returns null and every caller gets
        // this same object.
        instance = new DummyExecutionContext();
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see ar.com.zenremex.sam.IExecutionContext#destroy(ar.com.zenremex.sam.IContext,
     *      boolean)
     */
    public void destroy( IContext context, boolean commit ) {
        // This class does nothing!
    }

    public static IExecutionContext getInstance(){
        return instance;
    }
}
