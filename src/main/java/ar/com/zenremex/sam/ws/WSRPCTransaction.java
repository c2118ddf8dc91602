/*
 * Invokes RPC-style SOAP operations through an Axis Call, reading arguments from a bean and
 * writing the return value back into it. registerInputParameters declares each input on the call
 * with an XML type chosen from its XMLType setting, and registerOutputParameters declares the
 * return type, return class and return QName. invokeService then adds SOAP headers and builds the
 * positional argument array in the same order as the declared inputs. It invokes the call and
 * stores the response in the bean property named by the output parameter. Values are converted
 * through the transaction manager, and complex types are registered through the inherited helpers.
 */
package ar.com.zenremex.sam.ws;

import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.helpers.TypeHelper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Transaccion Web Service RPC
 */
public class WSRPCTransaction extends WSAbstractTransaction {
   private static final Log log = LogFactory.getLog(WSRPCTransaction.class);

   /**
    * @see ar.com.zenremex.sam.ws.WSAbstractTransaction#invokeService(ar.com.zenremex.sam.ws.WSCall,
    *      org.apache.axis.client.Call, java.lang.Object)
    */
   protected void invokeService(WSCall wsCall, Call call, Object parameters) throws Exception {
      WSInputParameter wsParam = null;
      Object oValor = null;
      Class clazzJava = null;
      Class claseElemArray = null;
      List inputs = new ArrayList();
      log.info("Invoking web service: " + wsCall.toString());

      
      // Headers are added to the call before the body arguments are assembled; each header value
      // comes from a fixed value or the bean property, converted like ordinary inputs.
      for (Iterator iter = wsCall.getHeaders().iterator(); iter.hasNext();) {
    	  wsParam = (WSInputParameter)iter.next();
    	  if (wsParam.getValue() != null) {
			   oValor = wsParam.getValue();
		   } else {
			   Object value = PropertyUtils.getProperty(parameters, wsParam.getName());
			   Object valueConverted = null;
			   
			   if (wsParam.getJavaTypeName() != null) {
				   // An explicit Java type name takes priority; otherwise the class is resolved
				   // from the call's type mapping for the XML type.
				   clazzJava = TypeHelper.getClass(wsParam.getJavaTypeName());
			   } else {
				   clazzJava = call.getTypeMapping().getClassForQName(WSTypeHelper.toQName(wsParam.getXMLType()));
			   }
			   
			   // A null conversion result keeps the raw bean value rather than sending null.
			   valueConverted = getTransactionManager().convert(clazzJava, value, null);
		      if (valueConverted != null) {
		         oValor = valueConverted;
		      } else {
		         oValor = value;
		      }
		      
		   }
    	  
    	  // A missing namespace becomes the empty namespace, so the header element is unqualified.
    	  SOAPHeaderElement sheader = new SOAPHeaderElement(new QName(wsParam.getNamespaceURI() != null? wsParam.getNamespaceURI(): "", wsParam.getName()),oValor);
    	  call.addHeader(sheader);
    	   
      }
           
      // Iteration order must match registerInputParameters, because call.invoke receives the
      // arguments positionally.
      for (Iterator iter = wsCall.getInputParameters().iterator(); iter.hasNext();) {
         wsParam = (WSInputParameter) iter.next();
         if (wsParam.getValue() != null) {
            // Fixed values are sent as their configured strings, without conversion.
            inputs.add(wsParam.getValue());
            continue;
         }
         Object value = PropertyUtils.getProperty(parameters, wsParam.getName());
         Object valueConverted = null;
         // Los arrays (y un array nulo) se envian sin convertir si el tipo de sus elementos es compatible
         if (wsParam.getXMLType() != null && wsParam.getXMLType().equals("XSD_ARRAY") && (value == null || value.getClass().isArray())) {
        	 if (wsParam.getElemJavaTypeName() != null) {
        		 clazzJava = TypeHelper.getClass(wsParam.getElemJavaTypeName());
        	 } else {
        		 clazzJava = null;
        	 }
        	 // For a null array the declared element class is used as the component type, so the
        	 // compatibility check below passes.
        	 claseElemArray = value != null ? value.getClass().getComponentType() : clazzJava;
        	 // Assignability in either direction is accepted: declared java.lang.String with an
        	 // Object[] value passes because Object is assignable from String, while an Integer[]
        	 // value against String fails.
        	 if (clazzJava != null && !claseElemArray.isAssignableFrom(clazzJava) && !clazzJava.isAssignableFrom(claseElemArray)) {
        		 throw new TransactionException("Caso no contemplado, el parametro " + wsParam.getName() + " es un array y no coincide el tipo de dato de sus elementos " + clazzJava.getName() + " vs " + value.getClass().getComponentType().getName());
        	 }
        	 inputs.add(value);
        	 continue; 
         }

         if (wsParam.getJavaTypeName() != null) {
            clazzJava = TypeHelper.getClass(wsParam.getJavaTypeName());
         } else {
            clazzJava = call.getTypeMapping().getClassForQName(WSTypeHelper.toQName(wsParam.getXMLType()));
         }
		 valueConverted = getTransactionManager().convert(clazzJava, value, null);
         if (valueConverted != null) {
            // Converted values are preferred; when convert returns null the raw bean value is sent
            // instead.
            inputs.add(valueConverted);
         } else {
            inputs.add(value);
         }
      }
      // The return value is whatever Axis deserializes using the return type and class set in
      // registerOutputParameters.
      Object responseObj = call.invoke(inputs.toArray());
      
      WSParameter outputParam = wsCall.getOutputParameter();
      if (outputParam != null) {
    	  // Without an output parameter the response is discarded.
    	  PropertyUtils.setProperty(parameters, outputParam.getName(), responseObj);
      }
      log.info("Service successfully invoke");
   }

   /**
    * @see ar.com.zenremex.sam.ws.WSAbstractTransaction#registerOutputParameters(ar.com.zenremex.sam.ws.WSCall,
    *      org.apache.axis.client.Call, java.lang.Object)
    */
   protected void registerOutputParameters(WSCall wsCall, Call call, Object parameters)
         throws Exception {
      WSOutputParameter wsParam = null;
      Class clazz = null;
      Class clazzElem = null;
      String elemJavaTypeName = null;
      QName qnameRet = null;
      log.info("Register Output parameters");
      wsParam = wsCall.getOutputParameter();
      if (wsParam != null) {
    	  if (wsParam.getXMLType() != null) {
    		  if (wsParam.getXMLType().equals("XSD_COMPLEX")) {
    			  // Complex returns use the QName produced by registerComplexType together with
    			  // the class named by javaTypeName.
    			  qnameRet = registerComplexType(call, wsParam,parameters);
    			  call.setReturnType(qnameRet);
    			  clazz = TypeHelper.getClass(wsParam.getJavaTypeName()); 
    			  call.setReturnClass(clazz);
    			  call.setReturnQName(new QName(wsParam.getNamespaceURI() != null?wsParam.getNamespaceURI():"", wsParam.getName()));
    		  } else if (wsParam.getXMLType().equals("XSD_ARRAY")) {
    			  elemJavaTypeName = wsParam.getElemJavaTypeName();
    			  if (elemJavaTypeName != null) {
            		 clazzElem = TypeHelper.getClass(elemJavaTypeName);
            		 // A zero-length array built from the element class yields the array class,
            		 // e.g. java.lang.Integer gives Integer[].class.
            		 clazz = Array.newInstance(clazzElem, 0).getClass();
            	 } else {
            		// Without an element type the array class is taken from the current bean
            		// property value, so that property must already hold an array.
            		clazz = PropertyUtils.getProperty(parameters, wsParam.getName()).getClass();
            		clazzElem = clazz.getComponentType();
            	 }
    			  qnameRet = registerComplexType(call, wsParam,parameters);
    			  call.setReturnType(qnameRet);
    			  call.setReturnClass(clazz);
    			  call.setReturnQName(new QName(wsParam.getNamespaceURI() != null?wsParam.getNamespaceURI():"", wsParam.getName()));
    		  } else {
    			  // Simple outputs only set the return type; no return class or return QName is
    			  // declared for them.
    			  call.setReturnType(WSTypeHelper.toQName(wsParam.getXMLType()));
    		  }
    	  } else {
    		  // Outputs with no XML type default to xsd:string.
    		  call.setReturnType(XMLType.XSD_STRING);
    	  }
         log.info("Output Parameter added: " + wsParam.toString());
      }

   }

   /**
    * @see ar.com.zenremex.sam.ws.WSAbstractTransaction#registerInputParameters(ar.com.zenremex.sam.ws.WSCall,
    *      org.apache.axis.client.Call, java.lang.Object)
    */
   protected void registerInputParameters(WSCall wsCall, Call call, Object parameters)
         throws Exception {
      WSInputParameter wsParam = null;
      Class clazz = null;
      Class clazzElem = null;
      String elemJavaTypeName = null;
      log.info("Register Input parameters");
      
      
      for (Iterator iter = wsCall.getInputParameters().iterator(); iter.hasNext();) {
         wsParam = (WSInputParameter) iter.next();

         // Inputs with no XML type are declared as xsd:string.
         if (wsParam.getXMLType() == null) {
            call.addParameter(
                  new QName(wsParam.getNamespaceURI() != null ? wsParam.getNamespaceURI() : "",
                        wsParam.getName()), XMLType.XSD_STRING,
                  ParameterMode.IN);
         } else {
            
            // Corresponde a un parametro array
            if (wsParam.getXMLType().equals("XSD_ARRAY")) {
        	   elemJavaTypeName = wsParam.getElemJavaTypeName();
        	   if (elemJavaTypeName != null) {
        		   clazzElem = TypeHelper.getClass(elemJavaTypeName);
        		   clazz = Array.newInstance(clazzElem, 0).getClass();
        	   } else {
        		   clazz = PropertyUtils.getProperty(parameters, wsParam.getName()).getClass();
        		   clazzElem = clazz.getComponentType();
        	   }
               // Arrays are declared with the array class as well as the XML type from
               // getQNameType, derived from the element class.
               call.addParameter(new QName(wsParam.getNamespaceURI() != null ? wsParam.getNamespaceURI() : "", wsParam.getName()), getQNameType(wsParam,clazzElem), clazz, ParameterMode.IN);
            } else if (wsParam.getXMLType().equals("XSD_COMPLEX")) {
               // Complex inputs are declared as xsd:anyType and their structure is registered
               // separately on the call.
               call.addParameter(new QName(wsParam.getNamespaceURI() != null ? wsParam.getNamespaceURI() : "", wsParam.getName()), XMLType.XSD_ANYTYPE, ParameterMode.IN);
               registerComplexType(call, wsParam,parameters);
            } else {
               call.addParameter(new QName(wsParam.getNamespaceURI() != null ? wsParam.getNamespaceURI() : "", wsParam.getName()), WSTypeHelper.toQName(wsParam.getXMLType()), ParameterMode.IN);
            }
            
         }

         log.info("Input Parameter added: " + wsParam.toString());
      }
   }

   

}
