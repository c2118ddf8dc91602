package ar.com.zenremex.sam;

/**
 * Contexto de ejecución.
 */
public interface IExecutionContext {
    /**
     * ok tells whether the execution finished successfully.
     */
    public void destroy(IContext ctx, boolean ok) ;
}
