package ar.com.zenremex.sam.impl;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IContextFactory;
import ar.com.zenremex.sam.IContextManager;
import ar.com.zenremex.sam.TransactionException;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Administrador del contexto. Un contexto se debe crear para todos los usuarios
 * que pretendan usar el sistema. Un contexto determina el alcance de las
 * transacciones.
 */
public class ContextManagerImpl implements IContextManager
{

    /** log de la transacción */
    private static final Log log = LogFactory.getLog(ContextManagerImpl.class);

    /** Factory usada para crear los contextos */
    private IContextFactory contextFactory = null;

    /** Objeto que identifica la configuración SAM a la que esta asociada (clave de referencia para obtener el objeto de SAMReference) */
    private String samKey = null;
    
    /**
     * Crea los recursos para el manager
     */
    public void init() throws TransactionException
    {
    }

    /**
     * Crea un contexto usando un userName y un password.
     * Los contextos deberian ser destruidos al final de su uso para evitar
     * que los recursos se queden tomados indefinidamente. El la llamada a
     * destroy se destruiran todos los datasources (incluyendo las conexiones)
     * creadas para ese usuario.
     * Esto implica que todas las transacciones que compartan el contexto
     * deberian usar el mismo datasource y todas las conexiones que usen
     * deberian haber sido obtenidas del mismo datasource.
     *
     * @param id id del contexto
     * @param parameters parameters de la request.
     * @throws TransactionException si algun error relacionado con la creación
     *                              de la transacción sucede.
     * @return el contexto
     */
    public IContext createContext(Object id, Map parameters) throws TransactionException
    {
        log.info("creating context. id: " + id);

        // Throws NullPointerException if no factory was set or after destroy has been called.
        IContext ctx = contextFactory.createContext(id, parameters);
        
        return ctx;
    }

    /**
     * Destruye un contexto
     *
     * @param name nombre del contexto a destruir
     */
    public void destroyContext(String name, IContext ctx)
    {
        log.debug("destroying context: " + name);

        // A null context is allowed. Only the log lines are written.
        if ( ctx != null )
            ctx.destroy();

        log.info("context destroyed: " + name);
    }

    public void setContextFactory(IContextFactory cf)
    {
        IContextFactory old = this.contextFactory;
        this.contextFactory = cf;

        // The field is assigned before this call, so a null factory throws NullPointerException
        // with the field already null. The old factory is detached only after the new one is
        // linked, and only when it is another factory.
        this.contextFactory.setContextManager(this);

        if ( old != null && old != cf )
        {
            old.setContextManager(null);
        }
    }

    public IContextFactory getContextFactory()
    {
        return this.contextFactory;
    }
    
    public void setServiceAccessManagerKey(String samKey) {
        this.samKey=samKey;
    }
    
    public String getServiceAccessManagerKey() {
        return this.samKey;
    }
    
    public void destroy()
    {
        // Only drops the factory. Contexts already created are not destroyed here.
        this.contextFactory = null;
    }    
    
    public void destroyContext(String key) {
        // Does nothing but log an error. Contexts are destroyed through destroyContext(name, ctx).
        log.error("Este método no debe usarse más!!!");
    }
}
