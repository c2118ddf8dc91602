package ar.com.rensatec.samx.ws;

import ar.com.zenremex.sam.ws.WSTypeHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.utils.Messages;
import org.apache.axis.wsdl.fromJava.Types;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 *  Clase DynaBeanSerializer que implementa la clase Serializer
 *
 */
public class DynaBeanSerializer implements Serializer {

   /**
    * log para la clase: debug, warning, error, etc.
    */
   private static Log log = LogFactory.getLog(DynaBeanSerializer.class);

   private static final QName MUST_UNDERSTAND_QNAME =
       new QName("http://schemas.xmlsoap.org/soap/envelope/", "mustUnderstand");
   /**
    * mapa que relaciona el nombre de cada propiedad con el DynaProperty
    * que se serializa como atributo
    */
   private Map mapDynaBeanAttrs = null;

   /**
    * Serializa el parametro obj y asigna el resultado de la serializacion al contexto
    *
    * @param name Representa el nombre del parametro
    * @param attributes Representa los atributos
    * @param value Representa el Valor del parametro
    * @param context Representa el contexto de serializacion
    */
   public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException
   {
   	DynaBean db=null;

   	DynaProperty[] dp = null;
   	DynaProperty prop = null;

   	// Anything that is not a DynaBean is rejected before any output is written.
   	if ( !(value instanceof DynaBean))
   		throw new IOException(Messages.getMessage("noDynaBean00", "DynaBeanSerializer",
                                          value.getClass().getName()));

   	db = (DynaBean) value;

   	dp=db.getDynaClass().getDynaProperties();

   	// Attributes are built first because they are written with the start element.
   	Attributes beanAttrs = getObjectAttributes(db, dp, attributes, context);

      boolean isEncoded = context.isEncoded();
      // special case: if we're literal and the name corresponds to
      // the "any" type, don't produce a start element.  This is how
      // "any" elements are conceptually produced ... they provide an interface
      // to the element level.  Thus, the element model is constructed by
      // everything BESIDES this level.
      boolean suppressElement = !isEncoded &&
          name.getNamespaceURI().equals("") &&
          name.getLocalPart().equals("any");
      // Passing null to setWriteXMLType keeps an xsi:type from being written on this element.
      if (!suppressElement) {
          context.setWriteXMLType(null);
          context.startElement(name, beanAttrs);
      }

   	// Child elements follow the DynaClass property order. When mapDynaBeanAttrs is null, every
   	// property becomes an element.
   	for (int i=0; i < dp.length; i++) {
   	    if (mapDynaBeanAttrs != null)
     		  prop = (DynaProperty) mapDynaBeanAttrs.get(dp[i].getName());
   	    else
     		  prop = null;

     		// Las propiedades que no son atributos se serializan como elementos;
     		// para listas de DynaBean se toma el nombre del item del primer elemento
     		if (prop==null)
            {
            	// This applies only to a List whose content type is a DynaBean. The item element
            	// name is the first item's DynaClass name, in the parent's namespace. A null or
            	// empty list leaves the item QName as it was.
            	if (dp[i].getContentType()!=null
            			&& DynaBean.class.isAssignableFrom(dp[i].getContentType()))
            	{
            		if (dp[i].getType()!=null)
            		{
            			if (List.class.isAssignableFrom(dp[i].getType()))
            			{
            				List lst=(List) db.get(dp[i].getName());
            				if (lst != null && !lst.isEmpty())
            				{
            					// All items are taken to share the first item's class. A first
            					// item that is not a DynaBean fails with ClassCastException.
            					DynaBean dbaux=(DynaBean) lst.get(0);
							context.setItemQName(new QName(name.getNamespaceURI(), dbaux
									.getDynaClass().getName()));
            				}

            			}
            		}
            	}
               // Each child goes into the parent's namespace. No XML type is given, so Axis
               // chooses the serializer from the value's class.
               context.serialize(new QName(name.getNamespaceURI(),dp[i].getName()), null, db.get(dp[i].getName()), null, null, Boolean.FALSE);
            }
   	}

      // endElement runs only when startElement ran, which keeps the tags balanced.
      if (!suppressElement)
          context.endElement();
  } //Fin serialize

   /**
    * Implementa Serializer writeSchema.
    * El tipo no se escribe para el Serializer.
    *
    * @param javaType Representa el tipo java
    * @param types Representa el tipo
    * @return null
    */
   public Element writeSchema(Class javaType, Types types) throws Exception
   {
      // No schema is produced, so generated WSDL gets no type definition from this serializer.
      return null;
   }

   /**
    * Implementa Serializer getMechanismType
    * agregado para implementar la interface Serializer.
    *
    * @return Devuelve el String "Axis SAX Mechanism"
    */
   public String getMechanismType()
   {
      return "Axis SAX Mechanism";
   }

   /**
    * Obtiene los atributos de un DynaBean
    *
    * @param db Es el dynabean
    * @param dp Arreglo de DynaProperty que contiene
    *           informacion sobre las propiedades del DynaBean
    * @param attributes Ultimo o null
    * @param context Actual SerializationContext
    *
    * @return Devuelve un AttributesImpl que contiene
    *  los atributos generados por el DynaBean
    */
   protected Attributes getObjectAttributes(DynaBean db, DynaProperty[] dp, Attributes attributes,
                                         SerializationContext context)
   {
      AttributesImpl attrs = null;
      Class clazz = null;

      // A caller's AttributesImpl is reused and modified in place. Any other Attributes is copied.
      if (attributes == null)
         attrs = new AttributesImpl();
      else if (attributes instanceof AttributesImpl)
         attrs = (AttributesImpl) attributes;
      else
         attrs = new AttributesImpl(attributes);

      try
      {
     	for (int i = 0; i < dp.length; i++)
     	{

     		if (mapDynaBeanAttrs == null)
     			continue;
     		// Only properties listed in mapDynaBeanAttrs become attributes, and they are
     		// unqualified (empty namespace).
     		if (mapDynaBeanAttrs.get(dp[i].getName()) != null)
            {
               QName qname = new QName("",dp[i].getName());

               // Indexed properties never become attributes.
               if (!dp[i].isIndexed())
               {
                  Object propValue = db.get(dp[i].getName());

                  // The QName "mustUnderstand" is never allowed to have a value
                  // of "true/false" only "1/0".
                  // This code will also occur for NON-soap related classes.

                  if ( qname.equals(MUST_UNDERSTAND_QNAME) )
                  {
                     if ( propValue.equals(Boolean.TRUE) )
                        propValue = "1";
                     else
                     if ( propValue.equals(Boolean.FALSE) )
                        propValue = "0";
                  }

                  // A null value adds no attribute.
                  if (propValue != null)
                  {
                     clazz = propValue.getClass();
                     // The XML type comes from the value's runtime class.
                     setAttributeProperty(propValue, qname, WSTypeHelper.getQNameType("",clazz), clazz, attrs, context);
                  }
               }
            }
         }
      }
      catch (Exception e)
      {
         // No se devuelven atributos
         log.error("No se devuelven atributos: " + e.getMessage(), e);
      }
      // After an exception, the attributes added before it are still returned and the rest are
      // dropped.
      return attrs;
   }

   /**
    * Agrega la propiedad como atributo, forzando el tipo XML indicado
    *
    * @param propValue valor de la propiedad
    * @param qname tipo qname de la propiedad
    * @param xmlType tipo de xml de la propiedad
    * @param javaType tipo de java de la propiedad
    * @param attrs lista de atributos que contiene la property
    * @param context actual SerializationContext
    */
   private void setAttributeProperty(Object propValue, QName qname, QName xmlType, Class javaType,
                                     AttributesImpl attrs, SerializationContext context) throws Exception
   {
      String namespace = qname.getNamespaceURI();
      String localName = qname.getLocalPart();

      // If the attribute has already been set, do nothing
      if (attrs.getIndex(namespace, localName) != -1)
         return;

      String propString = context.getValueAsString(propValue, xmlType, javaType);
      attrs.addAttribute(namespace, localName, context.attributeQName2String(qname), "CDATA", propString);
   }

}
