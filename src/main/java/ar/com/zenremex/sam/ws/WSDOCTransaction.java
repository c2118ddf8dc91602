/*
 * Sends document-style SOAP requests through Axis and maps the response back onto a bean.
 * registerInputParameters builds a fresh request envelope whose body element is named after the
 * operation, with one child per input parameter, and registerOutputParameters instantiates the
 * declared output Java type and keeps it in result. invokeService then sends that envelope and
 * searches the response body for the result element. It either fills the prepared collection
 * element by element or replaces result with a converted value, then writes it into the bean
 * property named by the output parameter. The envelope, result and XStream fields are per-instance
 * state shared across these calls, so the register methods must run first on the same instance.
 */
package ar.com.zenremex.sam.ws;

import ar.com.zenremex.sam.TransactionException;

import com.thoughtworks.xstream.XStream;

import java.util.Collection;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Transaccion Web Service DOC
 */
public class WSDOCTransaction extends WSAbstractTransaction {
   private static final Log log = LogFactory.getLog(WSDOCTransaction.class);

   /**
    * Prepared by registerOutputParameters: either an empty collection that invokeService fills, or
    * an instance whose class decides how the response element is converted.
    */
   private Object result;
   /**
    * Request built by registerInputParameters; if it is still null at invocation time an empty
    * envelope is sent.
    */
   private SOAPEnvelope envelope = null;
   private String elemJavaType;
   /**
    * Created lazily on the first XSTREAM deserialization and reused afterwards, so its allowed
    * types come from the element type seen on that first use only.
    */
   private XStream xstream = null;

   /**
    * @see ar.com.zenremex.sam.ws.WSAbstractTransaction#invokeService(ar.com.zenremex.sam.ws.WSCall,
    *      org.apache.axis.client.Call, java.lang.Object)
    */
   protected void invokeService(WSCall wsCall, Call call, Object parameters) throws Exception {
      log.info("Invoking web service: " + wsCall);
      if (envelope == null) {
         envelope = new SOAPEnvelope();
      }
      // The call is made before the output parameter is checked, so a service with no declared
      // output is still invoked and its response ignored.
      SOAPEnvelope responseEnvelope = call.invoke(envelope);
      String resultElementName = null;
      MessageElement resultElement = null;
      MessageElement element = null;
      Object obj = null;

      // Without an output parameter the answer is not read.
      if (wsCall.getOutputParameter() == null) {
         log.info("Service successfully invoke");
         return;
      }
      if (wsCall.getOutputParameter().getResultElementName() == null) {
         // Default naming rule: an operation called getQuote is looked up as an element named
         // getQuoteResult.
         resultElementName = wsCall.getOperationName() + "Result";
      } else {
         resultElementName = wsCall.getOutputParameter().getResultElementName();
      }
      resultElement = getResultElement(resultElementName, responseEnvelope);
      // Collections require the result element to exist; scalar outputs tolerate its absence and
      // keep the instance prepared earlier.
      if (result instanceof Collection) {
         if (resultElement == null) {
            throw new TransactionException("The response has no element " + resultElementName);
         }
         Collection col = (Collection) result;
         // Each direct child of the result element becomes one collection entry, added in document
         // order.
         for (Iterator iter = resultElement.getChildElements(); iter.hasNext();) {
            element = (MessageElement) iter.next();
            log.debug("element.getAsString() = " + element.getAsString());
            if ("XSTREAM".equals(wsCall.getOutputParameter().getDeserializer())) {
               if (xstream == null) {
                  xstream = new XStream();
                  // Default security rejects types not explicitly permitted, so only the
                  // configured element class is allowed when reading each child's XML.
                  XStream.setupDefaultSecurity(xstream);
                  String elemTypeName = wsCall.getOutputParameter().getElemJavaTypeName();
                  if (elemTypeName != null) {
                     xstream.allowTypes(new String[] { elemTypeName });
                  }
               }
               obj = xstream.fromXML(element.getAsString());
            } else {
               // Without XSTREAM, Axis converts the child using its own QName and the element
               // class loaded by name, so the element type name must name a loadable class.
               obj = element.getValueAsType(element.getQName(), Class.forName(wsCall
                     .getOutputParameter().getElemJavaTypeName()));
            }
            col.add(obj);
         }
      } else {
         if (resultElement != null) {
            // When the prepared object's class is a supertype of the element's class, the raw
            // MessageElement itself becomes the result.
            if (result.getClass().isAssignableFrom(resultElement.getClass())) {
               result = resultElement;
            } else if (resultElement.getQName() != null && wsCall.getOutputParameter().getJavaTypeName() != null) {
               // Typed conversion needs both a QName on the element and a declared Java type;
               // otherwise the element's text value is used.
               result = resultElement.getValueAsType(resultElement.getQName(), Class
                     .forName(wsCall.getOutputParameter().getJavaTypeName()));
            } else {
               result = resultElement.getValue();
            }
         }
      }
      // Writes whatever result holds into the bean, including the untouched prepared instance when
      // no result element was found.
      PropertyUtils.setProperty(parameters, wsCall.getOutputParameter().getName(), result);
      log.info("Service successfully invoke");
   }

   private MessageElement getResultElement(String resultElementName,
                                           SOAPEnvelope responseEnvelope) throws AxisFault {
      MessageElement auxElement = null;
      MessageElement resultElement = null;

      // Returns the first match found across all body elements in order, or null when none
      // contains the name.
      for (Iterator iter = responseEnvelope.getBodyElements().iterator(); iter.hasNext();) {
         auxElement = (MessageElement) iter.next();
         resultElement = findResult(resultElementName, auxElement);
         if (resultElement != null) {
            break;
         }
      }
      return resultElement;
   }

   /**
    * Busca recursivamente el elemento con el nombre indicado dentro de element
    */
   private MessageElement findResult(String resultElement, MessageElement element) {
      MessageElement newElement;
      // Depth-first search that checks the element itself before its children; the first match in
      // document order wins, and null means no descendant matched.
      if (element.getName().equals(resultElement)) {
         return element;
      }

      for (Iterator iterator = element.getChildElements(); iterator.hasNext();) {
         MessageElement el = (MessageElement) iterator.next();
         newElement = findResult(resultElement, el);
         if (newElement != null)
            return newElement;
      }
      return null;
   }

   /**
    * @see ar.com.zenremex.sam.ws.WSAbstractTransaction#registerOutputParameters(ar.com.zenremex.sam.ws.WSCall,
    *      org.apache.axis.client.Call, java.lang.Object)
    */
   protected void registerOutputParameters(WSCall wsCall, Call call, Object parameters)
         throws Exception {
      WSOutputParameter wsParam = null;
      Collection col = null;
      log.info("Register Output parameters");
      wsParam = wsCall.getOutputParameter();
      if (wsParam != null) {
         if (wsParam.getJavaTypeName() == null) {
            throw new TransactionException("Output Parameter " + wsParam.getName()
                  + " must declare a JavaTypeName attribute");
         }
         // Uses the no-argument constructor of the declared class, so that class must be loadable
         // and instantiable this way.
         Object javaType = Class.forName(wsParam.getJavaTypeName()).newInstance();
         // A collection output needs an element type so invokeService can convert each child of
         // the result element.
         if (javaType instanceof Collection) {
            if (wsParam.getElemJavaTypeName() == null) {
               throw new TransactionException("Output Parameter " + wsParam.getName()
                     + " must declare an ElementJavaTypeName attribute if javaTypeName is a Collection");
            }
            col = (Collection) javaType;
            elemJavaType = wsParam.getElemJavaTypeName();
            result = col;
         } else {
            result = javaType;
         }
         if (wsParam.getXMLType() != null) {
            // Only XSD_COMPLEX outputs register a type mapping on the call here; other XML type
            // values are not acted on.
            if (wsParam.getXMLType().equals("XSD_COMPLEX")) {
               registerComplexType(call, wsParam,parameters);
            }
         }
         log.info("Output parameters register successfully");
      }

   }

   /**
    * @see ar.com.zenremex.sam.ws.WSAbstractTransaction#registerInputParameters(ar.com.zenremex.sam.ws.WSCall,
    *      org.apache.axis.client.Call, java.lang.Object)
    */
   protected void registerInputParameters(WSCall wsCall, Call call, Object parameters)
         throws Exception {
      WSInputParameter wsParam = null;
      MessageElement messageElement = null;
      String paramNamespace = null;
      QName qname = null;
      // A new envelope on each registration keeps body elements from an earlier request from being
      // sent again.
      envelope = new SOAPEnvelope();
      log.info("Register Input parameters");
      SOAPBodyElement bodyElement = new SOAPBodyElement();
      bodyElement.setName(wsCall.getOperationName());
      bodyElement.setNamespaceURI(wsCall.getNamespaceURI());
      for (Iterator iter = wsCall.getInputParameters().iterator(); iter.hasNext();) {
         wsParam = (WSInputParameter) iter.next();
         messageElement = new MessageElement();
         // Parameters without their own namespace inherit the operation's namespace.
         if (wsParam.getNamespaceURI() != null) {
            paramNamespace = wsParam.getNamespaceURI();
         } else {
            paramNamespace = wsCall.getNamespaceURI();
         }
         qname = new QName(paramNamespace, wsParam.getName());
         messageElement.setQName(qname);
         // A configured fixed value takes priority over the bean property of the same name.
         if (wsParam.getValue() != null) {
            messageElement.setObjectValue(wsParam.getValue());
         } else {
            messageElement.setObjectValue(PropertyUtils.getProperty(parameters, wsParam.getName()));
         }
         bodyElement.addChildElement(messageElement);
         if (wsParam.getXMLType() != null) {
            if (wsParam.getXMLType().equals("XSD_COMPLEX")) {
               registerComplexType(call, wsParam,parameters);
            }
         }
         log.info("Input Parameter added: " + wsParam.getName());
      }
      // The body element is attached only after all children are added, giving one operation
      // element that wraps every input.
      envelope.addBodyElement(bodyElement);
   }
}
