package ar.com.zenremex.sam;

import java.util.Map;

/**
 * Owns the lifecycle of contexts: init before createContext, and destroyContext releases them by
 * SAM key.
 */
public interface IContextManager {
	public void init() throws TransactionException;

	public IContext createContext(Object request,Map userInfo) throws TransactionException;

	public void destroyContext(String samKey,IContext context);

	public void destroyContext(String samKey);
	
	public void destroy();
    
    /**
     * Asigna el contactFactory.
     * @param contextFactory El contactFactory a establecer.
     */
    public void setContextFactory(IContextFactory contextFactory);
    
    /**
     * Obtiene el contactFactory.
     * @return Devuelve contactFactory.
     */
    public IContextFactory getContextFactory();
    
    /**
     * Set de la clave del SAM a la cual esta asociado.
     * @param serviceAccessManagerKey String que contiene la clave a utilizar al crear.
     */
    public void setServiceAccessManagerKey(String serviceAccessManagerKey);
    
    /**
     * Get de la clave del SAM a la cual esta asociado.
     * @return La clave a utilizar.
     */
    public String getServiceAccessManagerKey();
}
