/*
 * Runs one configured transaction for an XML request. execute turns the root's children into a
 * parameter map, puts a fresh instance of each output type in it, and runs the named transaction
 * through the owning WebServiceManager's SAM manager and context. The same map then goes to
 * createResponseDocument, which serializes each mapped output with XStream, concatenates the
 * pieces into an XML string and parses it back into a dom4j Document. The back-reference set by
 * WebServiceManager.addWebService must exist before execute is called. The response shape depends
 * on isGenericResponse and on how many output mappings are configured.
 */
package ar.com.zenremex.sam.ws.fe;

import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.ws.fe.converters.GenericDynaBeanConverter;
import ar.com.zenremex.sam.ws.fe.converters.GenericSingleValueConverter;
import ar.com.zenremex.sam.ws.fe.converters.GenericSingleValueHolder;
import ar.com.zenremex.sam.ws.fe.converters.ISamFeConverters;
import com.thoughtworks.xstream.io.xml.XppDriver;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Utiliza un TrasactionManager especificado en configuracion. 
 * Desempaqueta los parametros del mns que llega al trxManager
 * por si mismo. luego ejecuta y empaqueta
 */
public class WebService {

    /**
     * Root tag of generic responses and of non-generic ones with more than one mapping; with
     * exactly one mapping the single output is aliased to this tag instead.
     */
    public static final String DFLT_ROOT_XML_TAG="executeTransaction";
    public static final String DFLT_GENERIC_VALUES_TAG="values";
    public static final String DFLT_GENERIC_ENTRY_TAG="entry";
    /**
     * Stands in for a null output in generic mode, so the entry is still written as a string
     * value.
     */
    public static final String DFLT_NULL_VALUE="NullPointer";
    public static final String OBJ_TO_XML_LIBRARY="XSTREAM";
    
    private static final Log log = LogFactory.getLog(WebService.class);

    /**
     * Order of this list is the order of elements in the response and of instantiation in
     * addOutputParameters.
     */
    private List outPutObjectMappings = new ArrayList();

    private String description;
    private String transactionManager;
    private String transactionName;
    private boolean isGenericResponse = false;

    private WebServiceManager webServiceManager;

    public String getTransactionManager() {
        return transactionManager;
    }

    public String getTransactionName() {
        return transactionName;
    }

    public void setTransactionManager(String transactionManager) {
        this.transactionManager = transactionManager;
    }

    public void setTransactionName(String transactionName) {
        this.transactionName = transactionName;
    }

    public List getOutPutObjectMappings() {
        return outPutObjectMappings;
    }

    public WebServiceManager getWebServiceManager() {
        return webServiceManager;
    }

    public void setWebServiceManager(WebServiceManager webServiceManager) {
        this.webServiceManager = webServiceManager;
    }

    public void addOutputObjectMapping(OutputObjectMapping om){
        outPutObjectMappings.add(om);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isGenericResponse() {
        return isGenericResponse;
    }

    public void setGenericResponse(boolean isGenericResponse) {
        this.isGenericResponse = isGenericResponse;
    }
    
    public Document execute(Document document) throws TransactionException{
        
        // Desarma los parametros
        Map parameters;
        // Outputs are added after parsing, so an input child with the same name as an output's
        // first segment is replaced by the new output instance. Failures in either step become a
        // TransactionException carrying the cause.
        try {
            parameters = parseDocumentParameters(document);
            // the output objects exist before the transaction fills them
            addOutputParameters(parameters);
        } catch (Exception e) {
            throw new TransactionException("Error parsing Document Parameters: " +e.getMessage(),e);
        }
        // Obtiene el manager y ejecuta la transaccion
        getWebServiceManager().getSAMmanager().getTransactionManager(getTransactionManager())
                .execute(getTransactionName(),getWebServiceManager().getContext(),parameters);
        
        // formatea la respuesta como documento
        return createResponseDocument(parameters);
    }
    /**
     * @param parameters -- map de parametros, es usado tanto para recibir 
     * las entrada como para armar la respuesta
     * @return
     */
    private Document createResponseDocument( Map parameters) throws TransactionException{
            
        // Builds the whole response as a string. Example, non-generic with mappings "a" and "b":
        // "<executeTransaction><a>..</a><b>..</b></executeTransaction>". With zero non-generic
        // mappings the string stays empty and the parse at the end fails with a
        // TransactionException.
        String xmlResult="";
        Converter conv=null;
        Object output=null;
        XStream xstream=null;
        
        if(isGenericResponse){
            
            // Generic mode gets its own XStream with two converters registered before any
            // mapping-specific converter.
            xstream = new XStream(new XppDriver());
            // provee el alias default para todas las marcas <entry>
            conv = new GenericSingleValueConverter(xstream.getMapper(),DFLT_GENERIC_ENTRY_TAG);        
            // Registered first so that single values wrapped below serialize under the entry tag.
            registerConverterAndAlias(xstream,conv);            
      		
            
          	// <values> <!-- Datos de Salida--> </values> 
            conv = new GenericDynaBeanConverter(xstream.getMapper(),DFLT_GENERIC_VALUES_TAG);        
            registerConverterAndAlias(xstream,conv);
            
        }else{
            
            // Non-generic mode uses a default XStream, with no converters registered at this
            // point.
            xstream = new XStream();
        }
        
        
        
        if (isGenericResponse){
            xmlResult += "<"+ DFLT_ROOT_XML_TAG + ">";
            xmlResult += "<" + DFLT_GENERIC_VALUES_TAG + ">";                    			
            
        }else if(outPutObjectMappings.size() > 1){
            xmlResult += "<"+ DFLT_ROOT_XML_TAG + ">";    
        }
        for (Iterator iter = outPutObjectMappings.iterator(); iter.hasNext();) {
            OutputObjectMapping outputMapping = (OutputObjectMapping) iter.next();
            // Obtiene el valor del parametro de salida
            try {
                // PropertyUtils resolves nested paths with the map as the root bean: a name
                // "order.total" reads map key "order" and then its total property. A missing key
                // or property lands in the catch below.
                output = PropertyUtils.getProperty(parameters,outputMapping.getName());
                 
                if(isGenericResponse){
                    // para generalizar debo analizar por instancia si es un
                    // arreglo de objetos o no , si no lo es entonces le agrego el entry
                    
                    if (output == null)
                        
                        output = DFLT_NULL_VALUE;
                    
                    // Arrays and Collections are handed to XStream as they are. Any other value,
                    // including the NullPointer string, is wrapped with its mapping name so it
                    // becomes one entry element.
                    if ( ! output.getClass().isArray() &&
                         ( ! java.util.Collection.class.isAssignableFrom(output.getClass())	))
                        output = new GenericSingleValueHolder(outputMapping.getName(), output);
                }
                
            } catch (Exception e) {
                throw new TransactionException("Error getting property "+outputMapping.getName()+" from output parameters: " +e.getMessage(),e);
            }
            
            // prototipea el converter
            if (outputMapping.getConverter()!= null){
                // invoca el converter
                try {
                    // The converter class needs a public (Mapper, String) constructor; it receives
                    // this XStream's mapper and aliasConverter, which may be null. A new converter
                    // is built on every call, and once registered it stays on this XStream for the
                    // later mappings in the same response.
                    Class converterClass = Class.forName(outputMapping.getConverter());
                    
                    Class[] paramTypes = {Mapper.class,String.class};
                    Constructor constructor = converterClass.getConstructor( paramTypes);                    
                    conv = (Converter) constructor.newInstance( new Object[]{xstream.getMapper(),outputMapping.getAliasConverter()});
                    
                    
                    // register by alias
                    registerConverterAndAlias(xstream,conv);
                    
                } catch (Exception e) {
                    throw new TransactionException("Error creating Converter "+outputMapping.getConverter(),e);
                }
            }
               String xmlOutput;
            if(isGenericResponse){
                xmlOutput = xstream.toXML(output);
            }else{
  
                    // obtiene el final-tag  
                    String finalTag = (outPutObjectMappings.size() > 1)?outputMapping.getName():DFLT_ROOT_XML_TAG;
                    
                    if (output != null){
                        Class outclass = output.getClass();
                        
                        
                        // The alias makes XStream write the object's root element as finalTag
                        // instead of its class name.
                        xstream.alias(finalTag,outclass);
                        
                      /** Si xstream serializa la clase como otra clase asignable,
                       *  se agrega el alias tambien para esa clase
                       */
                        
                      String sernameOutclass = xstream.getMapper().serializedClass(outclass);
                      
                      // XStream may write the object under a name that maps back to a different
                      // class. If that class is a supertype of the output's class, it gets the
                      // same alias, so the root tag is still finalTag.
                      Class realclass = xstream.getMapper().realClass(sernameOutclass);
                      
                      
                      if ( !realclass.equals(outclass) && realclass.isAssignableFrom(outclass)){
                          
                          xstream.alias(finalTag,realclass);
                      
                      }
                        
                        xmlOutput = xstream.toXML(output);
                    }else{
                        
                        // A null non-generic output becomes an empty element, which keeps the
                        // concatenated XML well-formed.
                        xmlOutput = "<"+ finalTag + "/>" ;
                    }
           
            }
            
            xmlResult += xmlOutput;
            
        }
        
        if (isGenericResponse){
            xmlResult += "</" + DFLT_GENERIC_VALUES_TAG + ">";                                				
            xmlResult += "</"+ DFLT_ROOT_XML_TAG + ">";
        }else if(outPutObjectMappings.size() > 1){
            xmlResult += "</"+ DFLT_ROOT_XML_TAG + ">";    
        }
        
        
        Document doc = null;
        
        try {
            // A parse failure puts the whole concatenated XML into the exception message for
            // diagnosis.
            doc = DocumentHelper.parseText(xmlResult);
            return doc;
        } catch (DocumentException e) {
            throw new TransactionException("Error parsing xmlResult ["+xmlResult+"]",e);
        }
        
        
    }
    /**
     * @param xstream
     * @param conv
     */
    private void registerConverterAndAlias(XStream xstream, Converter conv){
     
        
    		// The converter is always registered. Its alias is applied only when it implements
    		// ISamFeConverters and returns a non-null alias, and then to each class it reports as
    		// supported, so those classes serialize under the alias tag.
    		xstream.registerConverter(conv);
    		// intenta obtener el alias
    		if (ISamFeConverters.class.isAssignableFrom(conv.getClass())){
    		    String alias = ((ISamFeConverters)conv).getAlias();
    		    // si no lo tiene no agrega
    		    if (alias != null){
    		        // caso generico para generic <values> <entry></entry></values>
    		        Class[] supportedClasses=((ISamFeConverters)conv).getSupportedClasses();
    		        
    		        for (int i=0; i < supportedClasses.length; i++){    		            
    		            xstream.alias(alias,supportedClasses[i]);
    		        }
    		    }
    		    
    		}
    }
    /**
     * Each javaTypeName must name a class with a public no-arg constructor. The instance is stored
     * under the first dot-separated token of the name, e.g. "order.total" gives key "order". Two
     * mappings with the same first token leave only the last instance in the map, and a name with
     * no token is used whole.
     */
    private void addOutputParameters(Map parameters) throws Exception{
        for (Iterator iter = outPutObjectMappings.iterator(); iter.hasNext();) {
            OutputObjectMapping output = (OutputObjectMapping) iter.next();
            Object outparam = Class.forName(output.getJavaTypeName()).newInstance();
            // obtiene el primer elemento del nombre calificado
            StringTokenizer st = new StringTokenizer(output.getName(),".");
            String objectName=null;
            if(st.hasMoreElements())
                objectName= st.nextToken();
            else objectName = output.getName();
            
            parameters.put(objectName,outparam);
        }
    }
    
    /**
     * Only direct children of the root are read. A child with sub-elements becomes a DynaBean
     * through a fresh XMLUtils, because that class keeps walk state in fields. A leaf becomes a
     * typed value. Repeated names keep the last occurrence.
     */
    private Map parseDocumentParameters(Document document) throws Exception{
        Map parameters = new HashMap();
        XMLUtils  utils = new XMLUtils();
        
        Element root = document.getRootElement ();	        
        for ( Iterator i = root.elementIterator (); i.hasNext (); ) {
            Element element = (Element) i.next ();
            // ignora los elementos que ya son conocidos en la API
            if (!(element.getName().equals(WSGlobals.TRX_MANAGER_KEY) || element.getName().equals(WSGlobals.TRX_NAME_KEY))) {                                            
	            // si el tipo del elemento es un agrupador
	            if (element.elements().size() > 0){
	                // en caso afirmativo lo convierte a un bean
	                DynaBean bean = utils.elementToDynaBean(element);
	            	// agregando el bean como entrada a la transaction
	                parameters.put(element.getName(),bean);
	        	
	            }else{
	                // en caso negativo obtiene la propiedad en el tipo correspondiente	                
	                parameters.put(element.getName(),XMLUtils.getAsObject(element));
	            }
            }
        }
        return parameters;
    }

    /**
     * The mappings list is printed through its own toString, which calls each
     * OutputObjectMapping.toString.
     */
    public String toString(){
        
        StringBuffer buffer = new StringBuffer("<Web Service");
        buffer.append(new StringBuffer("transaction Manager='").append(transactionManager).append("' ").toString());
        buffer.append(new StringBuffer("Description='").append(description).append("' ").toString());
        buffer.append(new StringBuffer("transaction Name ='").append(transactionName).append("' ").toString());
        buffer.append(new StringBuffer("Output Object Mappings='").append(outPutObjectMappings).append("' ").toString());
        buffer.append(">");
        
        return buffer.toString();
        
    }
}
