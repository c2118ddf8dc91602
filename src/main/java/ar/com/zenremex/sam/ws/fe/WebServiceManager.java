/*
 * Registry of configured web services keyed by "transactionManager.transactionName", together with
 * the SAM manager, context and reference factory that the services use at execution time.
 * WebService.execute reaches the transaction manager and context through this object, so they must
 * be set before any request runs.
 */
package ar.com.zenremex.sam.ws.fe;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.ws.fe.factory.ISAMReferenceFactory;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Registro de los web services configurados, indexados por
 * transactionManager.transactionName.
 *
 */
public class WebServiceManager {
    
    private static final Log log = LogFactory.getLog(WebServiceManager.class);  
   
    private IContext context;    
    private ISAMReferenceFactory samReferenceFactory;
    private IServiceAccessManager SAMmanager;
    /**
     * Hashtable, so single get and put calls are synchronized. An example key is "orders.create".
     */
    private Map webServices = new Hashtable();
    
    /**
     * Sets the back-reference that execute depends on. Registering a second service under the same
     * key replaces the first.
     */
    public void addWebService(WebService service){
        
        log.info("registering web service. name: " + service.getTransactionManager() + "." + service.getTransactionName());
        
        service.setWebServiceManager(this);
     	webServices.put(service.getTransactionManager() + "." + service.getTransactionName(),service);
        
     	log.info("web service registered.");
    }
    
    public IServiceAccessManager getSAMmanager() {
      return SAMmanager;
    }
    public void setSAMmanager(IServiceAccessManager sAMmanager) {
      SAMmanager = sAMmanager;
    }
    public WebService getWebService(String transactionManager, String transactionName){

      // Built the same way as in addWebService; a null part becomes the text "null" in the key.
      String name = transactionManager + "." + transactionName;
        
        return (WebService)webServices.get( name );
    }
    public IContext getContext() {
        return context;
    }
    public void setContext(IContext context) {
        this.context = context;
    }
    public ISAMReferenceFactory getSamReferenceFactory() {
        return samReferenceFactory;
    }
    public void setSamReferenceFactory(ISAMReferenceFactory samReferenceFactory) {
        this.samReferenceFactory = samReferenceFactory;
    }
    /**
     * Returns the registry's own map, so changes through it affect lookups.
     */
    public Map getWebServices() {
      return webServices;
    }
}
