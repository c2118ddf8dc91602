/*
 * Adapts the SOAP-style entry points to the sam-fe layer by converting W3C DOM documents to dom4j
 * and back. A single static WebServiceManager, built lazily from an XML configuration by
 * WebServiceManagerFactory, is shared by every instance. executeTransaction reads the
 * transaction-manager and transaction-name children of the request root, looks the WebService up
 * under "manager.name" and returns its result as a W3C document. getAvailableServices lists the
 * same registry. Either the constructor or initSAMService must have built the manager first;
 * otherwise manager is null and both public calls end in a NullPointerException.
 */
package ar.com.zenremex.sam.ws.fe;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.ws.fe.factory.WebServiceManagerFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.DOMReader;
import org.dom4j.io.DOMWriter;

/**
 * Adapta la interfase del WebService 
 * al sam-fe
 */
public class SAMService {
	
  private static final Log log = 
    LogFactory.getLog(SAMService.class);

  /**
   * Default configuration path. The no-arg constructor always uses it, and initSAMService uses it
   * when given a null filename.
   */
  private static final String SAM_SERVICES_FILENAME = "/WEB-INF/sam-services.xml";  
  
  
  
  
  
  /**
   * This manager is shared by all instances. It is built by the first constructor call or the
   * first initSAMService call. If creation fails, only a fatal log with the cause is written and
   * manager stays null, so the next call tries again.
   */
  private static WebServiceManager manager=null;
  /**
   * Builds the shared manager only while it is still null, using the default file and no
   * IServiceAccessManager. Once a manager exists, the constructor does nothing, so the first
   * successful creation decides the configuration.
   */
  public SAMService(){
    
    if (manager == null){
      WebServiceManagerFactory factory = new WebServiceManagerFactory();
      try {
        manager = (WebServiceManager)factory.createObject(SAM_SERVICES_FILENAME);
      } catch (Exception ex) {
        log.fatal("Exception creating Web Service Manager:" + ex.getMessage(), ex);
      }
    }
  }
  
  /**
   * Same lazy creation as the constructor, but with a caller-chosen file and IServiceAccessManager
   * passed to the factory. If a manager already exists, both arguments are ignored, so calling
   * this after any SAMService was constructed has no effect.
   */
  public static void initSAMService(String samServicesFilename, IServiceAccessManager sam){
    
    if (manager == null){
      WebServiceManagerFactory factory = new WebServiceManagerFactory();
      try {        
        manager = (WebServiceManager)factory.createObject(
            ( (samServicesFilename != null) ? samServicesFilename : SAM_SERVICES_FILENAME), sam);
      } catch (Exception ex) {
        log.fatal("Exception creating Web Service Manager:" + ex.getMessage(), ex);
      }
    }
  }
  
  /**
   * get prefix and value
   */
  private String getParameterFromDocument(Document document, String param){
    
    // The prefix is taken from the root element, so a child written with a different prefix than
    // the root is not found.
    String prefix = document.getRootElement().getNamespace().getPrefix();
    // Without a prefix (a default namespace or none) the child is matched by its local name.
    String step = prefix.length() > 0 ? prefix + ":" + param : "*[local-name()='" + param + "']";
    String valor = document.valueOf("string(*/" + step + ")");     
         
    return valor;
  }
  
  
  
  /**
   * Ejecuta la transaction correspondiente al web service.
   * 
   * xml de entrada:
   * 
   * <executeTransaction>
   *  <transaction-manager/>
   *  <transaction-name/>
   * </executeTransaction> -- Atributos Propios de la Transaction
   * 
   * xml de salida
   * 
   * <{outputObjectMapping.name}> 
   *   Propiedades del objeto
   * </{outputObjectMapping.name}>
   */
  public org.w3c.dom.Document executeTransaction(org.w3c.dom.Document document) throws Throwable {
   
    
    
    // Flow: DOM to dom4j, read the two selector values, look up the WebService, run it, then write
    // the dom4j result back to DOM. Every Throwable on the way is logged with the selector pair
    // and rethrown unchanged.
    Document result = null;
    org.w3c.dom.Document resDocument = null;
    DOMWriter writer = null;  
    /**
     * parametros del executeTransaction: 
     */
    String trxManager=null;
    String trxName=null;
    String mensaje=null;
  
    
    try{
      
      log.info("SAM WebService Request received.");
      
      DOMReader reader = new DOMReader();
    
      Document doc = reader.read(document);      
      
      log.debug("Documento XML:" + doc.asXML());
    
      trxManager = getParameterFromDocument(doc,"transaction-manager");
      trxName = getParameterFromDocument(doc,"transaction-name");
      
      log.debug("Buscando Web Service Transaction:" + trxManager + "." + trxName);
      
      
      // The key is trxManager + "." + trxName, so both values must match the registration exactly,
      // including case.
      WebService service = manager.getWebService(trxManager, trxName);
      
      log.debug("service=" + service);
      
      if (service ==  null) {
        
        // Only logs every registered key at debug level, to help diagnose which name was expected;
        // it does not change the outcome.
        Iterator iterator = manager.getWebServices().keySet().iterator();
        
        while( iterator.hasNext()){
          String nombreServicio = (String) iterator.next();
          
          log.debug("Se encuentra el web service de nombre: " + nombreServicio);
          
          
        }
        
        mensaje = "No web service found under name:" + trxManager + "." + trxName;
        
        log.error(mensaje);
        
        // This exception is caught by the outer catch below, so it is logged a second time before
        // reaching the caller.
        throw new GeneralException(mensaje);
      }
        
      log.info("Executing Web Service Transaction:" + trxManager + "." + trxName);
      
      
      result = service.execute(doc);
      
      if(result != null){
        
        log.debug("Result XML is:" + result.asXML());
      }
      
      try{
        
        writer = new DOMWriter();
        // A null result is not an error here: the caller receives null and only an error log is
        // written.
        resDocument = result != null ? writer.write(result) : null;
      
      
      }catch(Exception e){
    
        log.error("Writing xmlResult", e);
        	
        // Conversion failures are wrapped so the caller sees a TransactionException carrying the
        // cause.
        throw new TransactionException("Writing xmlResult", e);
      }
      
      if( result != null){
        
        log.info("Web Service Transaction: " + trxManager + "." + trxName + " executed successfully. Retriving Document Results");
      	
        
      }else{
        
        log.error("Web Service Transaction: " + trxManager + "." + trxName + " executed. Result is null");
      }
     
      
      return resDocument;
      
        
    }catch(Throwable e){
      
      log.error("No se puede ejecutar el WS " + trxManager + ":" + trxName,e);
      // Rethrows the same object, so callers see the original exception type, not a wrapper.
      throw e;
    }               
  
  }
  
  /**
   * xml de salida:
   * 
   * <availableServices>
   *   <web-service>
   *    <transactionName></transactionName>
   *    <transactionManager></transactionManager>
   *    <description></description>
   *   </web-service>
   *   .
   *   .
   *   .
   *   
   * </availableServices>  
   * 
   * @param doc
   * @return
   */
  public org.w3c.dom.Document getAvailableServices(org.w3c.dom.Document doc) throws Exception{
    // The incoming document is not read. The output is built from the shared registry, in the
    // Hashtable's key iteration order, which is not sorted.
    Map services = manager.getWebServices();
    
    Document document = DocumentHelper.createDocument();
    Element root = document.addElement("availableServices");
    
    Iterator iter = services.keySet().iterator();
    
    while ( iter.hasNext()){
      
      String key = (String)iter.next(); 
      WebService webs = (WebService) services.get(key);
      
      Element element = root.addElement("web-service");
      
      element.addElement("transactionName").addText(webs.getTransactionName());
      element.addElement("transactionManager").addText(webs.getTransactionManager());
      // An empty description element is still added when the description is null, so each
      // web-service entry has the same three children.
      if (webs.getDescription() != null){
        element.addElement("description").addText(webs.getDescription());
      }else{
        element.addElement("description");
      }
      
    }
      
      
    
    DOMWriter writer = new DOMWriter();
    
    org.w3c.dom.Document resDocument = writer.write(document);
    
    return resDocument;

  }
  /**
   * Utilitario para ver el contenido de un documento
   * @param node
   * @param margen
   * @return
   */
  private String dumpDocument(Node node, String margen){
      
    // Diagnostic text dump with an indent prefix per level. Only a Document is descended into, and
    // its children are printed twice: once through nodeIterator and again through content(). Other
    // nodes print just their own value, text and path.
    String res= "";
    res +=  margen + "Node.getStringValue()=[" + node.getStringValue() + "]\n";
    res +=  margen + "Node.getText()=[" + node.getText() + "]\n";
    res +=  margen + "Node.getPath()=[" + node.getPath() + "]\n";
    
    if (node instanceof Document){
    
        Document doc =  (Document)node;
        
        res +=  margen + "nodeCount()=" + doc.nodeCount() + "\n";
        
        Iterator i = doc.nodeIterator();
        
        while (i.hasNext()){
          
          Node nodeAux = (Node)i.next();
          
          res +=  dumpDocument(nodeAux, margen + "  ");
        }
        
        List lst = doc.content();
        res +=  margen + "content size()=" + lst.size() + "\n";
        
        
        i = lst.iterator();
        
        while (i.hasNext()){
          
          Node nodeAux = (Node)i.next();
          
          res +=  dumpDocument(nodeAux, margen + "  ");
        }
        
            
    
    
    }
    
    
    return res;

  }
}
