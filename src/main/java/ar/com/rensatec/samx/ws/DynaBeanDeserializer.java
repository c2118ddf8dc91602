/*
 * Builds a commons-beanutils DynaBean from a SOAP element. startElement finds the property
 * definitions by element name, then by explicit or xsi type. If neither matches, it starts an
 * empty list that grows as children arrive. onStartChild picks a deserializer for each child and
 * registers a DynaBeanPropertyTarget that stores the child's value in mapDynaBeanValues under its
 * name, with an index for repeated items. valueComplete runs once all children are ready. It
 * builds a BasicDynaClass from the property list, instantiates it, populates it from the map and
 * hands it to each registered target.
 */
package ar.com.rensatec.samx.ws;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.encoding.ConstructorTarget;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.encoding.Target;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.ser.ArrayDeserializer;
import org.apache.axis.encoding.ser.SimpleDeserializer;
import org.apache.axis.message.SOAPHandler;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.Messages;
import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DynaBeanDeserializer extends DeserializerImpl
        implements Serializable
{
    private static Log log =
            LogFactory.getLog(DynaBeanDeserializer.class);

    private QName xmlType = null;
    private Class javaType = null;
    private DynaClass oDynaClass = null;
    private DynaBean oDynaBean = null;
    private List lstDynaBeanProps = null;
    private List lstDynaBeanAttrs = null;
    /**
     * Shared with every DynaBeanPropertyTarget this class registers; child values accumulate here
     * until valueComplete copies them into the bean.
     */
    private Map mapDynaBeanValues = null;

    /**
     * True when no definition was found, so each child appends a property whose type comes from
     * its type attribute, defaulting to String.
     */
    private boolean dynamicDynaBeanProps = false;
    private DynaBeanDefs oDynaBeanDefs = null;
    private String localName = null;

    /**
     * prevQName and collectionIndex track a run of same-named siblings so that each item gets the
     * next index.
     */
    protected QName prevQName;
    protected int collectionIndex = -1;
    protected Constructor constructorToUse = null;
    protected Target constructorTarget = null;

    /**
     * A String SimpleDeserializer kept for reuse by later String children with the same XML type
     * and no href.
     */
    protected SimpleDeserializer cacheStringDSer = null;
    protected QName cacheXMLType = null;

    public DynaBeanDeserializer(Class javaType, QName xmlType,
                                  DynaBeanDefs oDynaBeanDefs)
    {
        this.xmlType = xmlType;
        this.javaType = javaType;
        this.oDynaBeanDefs = oDynaBeanDefs;
        this.mapDynaBeanValues = new HashMap();
    }

    public void startElement(String namespace,
                             String localName,
                             String prefix,
                             Attributes attributes,
                             DeserializationContext context)
            throws SAXException
    {
        QName qnameType = null;

        if (this.mapDynaBeanValues == null)
            this.mapDynaBeanValues = new HashMap();

        // Definitions are looked up by the element's local name first.
        this.lstDynaBeanProps = oDynaBeanDefs.get(localName);
        if (this.lstDynaBeanProps == null) {
            qnameType = context.getTypeFromAttributes(namespace, localName,
                    attributes);
            if (qnameType == null) {
                // An explicit type attribute takes precedence over xsi:type.
                qnameType = context.getTypeFromXSITypeAttr(namespace, localName,
                        attributes);
            }

            if (qnameType != null)
                this.lstDynaBeanProps =
                        oDynaBeanDefs.get(qnameType.getLocalPart());

            if (this.lstDynaBeanProps == null) {
                this.lstDynaBeanProps = new ArrayList();
                this.dynamicDynaBeanProps = true;
            }
        }
        // Kept so valueComplete can name the class "DynaBean_" plus this element name.
        this.localName = localName;
    }

    public SOAPHandler onStartChild(String namespace,
                                    String localName,
                                    String prefix,
                                    Attributes attributes,
                                    DeserializationContext context)
            throws SAXException
    {
        Deserializer dSer;
        QName childXMLType;
        DynaProperty prop = null;
        Class fieldType = null;
        Class elemType = null;
        boolean isArray = false;
        SOAPConstants soapConstants = context.getSOAPConstants();
        String encodingStyle = context.getEncodingStyle();
        boolean isSOAPEncoding = Constants.isSOAP_ENC(encodingStyle);
        QName elemQName = new QName(namespace, localName);
        QName itemQName = null;

        // The index restarts whenever the child name changes, e.g. children a, a, b give a the
        // indexes 0 and 1, and b starts over.
        if ((this.prevQName == null) || !this.prevQName.equals(elemQName)) {
            this.collectionIndex = -1;
        }
        this.prevQName = elemQName;

        childXMLType = context.getTypeFromAttributes(namespace, localName, attributes);
        String href = attributes.getValue(soapConstants.getAttrHref());

        if (this.dynamicDynaBeanProps) {
            if (childXMLType != null) {
                fieldType = context.getTypeMapping().getClassForQName(childXMLType);
                // For a SOAP array, the element type is the mapped class's component type.
                if (childXMLType.equals(Constants.SOAP_ARRAY)) {
                    isArray = true;
                    elemType = fieldType.getComponentType();
                }
            }
            if (fieldType == null) {
                fieldType = String.class;
            }
            if (isArray) {
                // Arrays of Object become arrays of BasicDynaBean, so nested items are built as
                // beans.
                if (elemType.equals(Object.class)) {
                    elemType = BasicDynaBean.class;
                    fieldType = Array.newInstance(elemType, 0).getClass();
                }
                prop = new DynaProperty(localName, fieldType, elemType);
            } else {
                prop = new DynaProperty(localName, fieldType);
            }
            // Dynamic mode records a property for each child as it arrives.
            this.lstDynaBeanProps.add(prop);
        } else {
            fieldType = String.class;
            prop = this.getDynaBeanProp(localName);
            if (prop == null) {
                log.warn("Se recibio la propiedad de nombre "+ localName +
                        " inesperado. No se manejan dinamicamente. Se ignora");
                // Returning null leaves this child without a handler, so its value never reaches
                // the bean.
                return null;
            }
            if (prop.getType() != null) {
                // A List-typed property is filled item by item, using its content type, if it has
                // one, as the field type.
                if (List.class.isAssignableFrom(prop.getType())) {
                    isArray = true;
                    if (prop.getContentType() != null) {
                        fieldType = prop.getContentType();
                    }
                } else {
                    fieldType = prop.getType();
                }
            }
        }

        // An array-typed field is also filled item by item, and its component type's QName is
        // looked up.
        if (!isArray && fieldType.isArray()) {
            isArray = true;
            itemQName = context.getTypeMapping().getTypeQName(fieldType.getComponentType());
        }
        if (childXMLType == null && href == null && itemQName != null) {
            // With neither a type attribute nor an href, an array field is given the SOAP array
            // type so that an array deserializer is chosen.
            childXMLType = Constants.SOAP_ARRAY;
        }
        dSer = getDeserializer(childXMLType, fieldType, href, context);

        if (dSer == null) {
            // If nothing is found by type, the property's declared class is tried.
            dSer = context.getDeserializerForClass(prop.getType());
        }
        // A nil child is skipped before the missing-deserializer check, so it leaves no entry in
        // the map and raises no error.
        if (context.isNil(attributes)) {
            return null;
        }

        if (dSer == null) {
            throw new SAXException(Messages.getMessage("noDeser00", String.valueOf(childXMLType)));
        }

        if (this.constructorToUse != null) {
            if (this.constructorTarget == null) {
                this.constructorTarget =
                        new ConstructorTarget(this.constructorToUse, this);
            }

            dSer.registerValueTarget(this.constructorTarget);
        } else if ((itemQName != null || isArray) && !(dSer instanceof ArrayDeserializer)) {
            this.collectionIndex++;
            dSer.registerValueTarget(new DynaBeanPropertyTarget(this.mapDynaBeanValues, localName,
                    prop.getType(), this.collectionIndex));
        } else {
            // A single-valued child ends any run, so the next same-named child starts again from
            // index 0.
            this.collectionIndex = -1;
            dSer.registerValueTarget(new DynaBeanPropertyTarget(this.mapDynaBeanValues, localName,
                    prop.getType()));
        }

        // Registering the child lets componentsReady hold valueComplete back until this child is
        // done.
        addChildDeserializer(dSer);

        return (SOAPHandler) dSer;
    }

    protected Deserializer getDeserializer(QName xmlType, Class javaType,
                                           String href, DeserializationContext context)
    {
        Deserializer dSer = null;

        // For arrays, the destination class tells the context which array type to build.
        if (javaType.isArray()) {
            context.setDestinationClass(javaType);
        }

        // The cache is reused only for String, without an href, and when the XML types match, both
        // null or equal; reset clears the previous child's value.
        if (this.cacheStringDSer != null &&
                String.class.equals(javaType) &&
                href == null &&
                (((this.cacheXMLType == null) && (xmlType == null)) ||
                        ((this.cacheXMLType != null) && this.cacheXMLType.equals(xmlType)))) {
            this.cacheStringDSer.reset();

            return this.cacheStringDSer;
        }

        // An explicit type without an href selects by XML type. Otherwise the Java type's default
        // QName is used, and an href gets a generic DeserializerImpl that carries that default
        // type.
        if ((xmlType != null) && (href == null)) {
            dSer = context.getDeserializerForType(xmlType);
        } else {
            TypeMapping tm = context.getTypeMapping();
            QName defaultXMLType = tm.getTypeQName(javaType);

            if (href == null) {
                dSer = context.getDeserializer(javaType, defaultXMLType);
            } else {
                dSer = new DeserializerImpl();
                context.setDestinationClass(javaType);
                dSer.setDefaultType(defaultXMLType);
            }
        }

        // A newly found String deserializer is cached together with the XML type it was chosen
        // for.
        if (String.class.equals(javaType) &&
                (dSer instanceof SimpleDeserializer)) {
            this.cacheStringDSer = (SimpleDeserializer) dSer;
            this.cacheXMLType = xmlType;
        }

        return dSer;
    }

    /**
     * Set the value into the target.
     */
    public void valueComplete()
            throws SAXException
    {
        DynaProperty[] props = null;
        DynaClass dc = null;
        DynaBean db = null;

        // Waits until every registered child deserializer has finished; until then, nothing is
        // set.
        if (componentsReady() && targets != null) {
            for (int i = 0; i < targets.size(); i++) {
                Target target = (Target)targets.get(i);

                // The class and a fresh bean are built for each target, so each target gets its
                // own instance holding the same values.
                props = (DynaProperty[]) this.lstDynaBeanProps.toArray(
                        new DynaProperty[this.lstDynaBeanProps.size()]);
                // A null bean class makes BasicDynaClass create BasicDynaBean instances.
                dc = new BasicDynaClass("DynaBean_" + this.localName, null, props);
                try {
                    value = db = dc.newInstance();
                    // Copies each map entry into the bean property of the same name.
                    BeanUtils.populate(db, this.mapDynaBeanValues);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    // The SAXException keeps only the message; the full cause is logged above.
                    throw new SAXException(e.getMessage());
                }
                target.set(value);
                if (log.isDebugEnabled()) {
                    log.debug(Messages.getMessage("setValueInTarget00",
                            db.getDynaClass().getName(),
                            "" + target));
                }
            }

            // Targets are cleared once set, so they are not set a second time.
            removeValueTargets();
        }
        return;
    }

    /**
     * Linear search returning the first property with the given name, or null when there is none
     * or no list has been set.
     */
    private DynaProperty getDynaBeanProp(String propName) {
        DynaProperty propRet = null;

        if (this.lstDynaBeanProps == null)
            return null;

        Iterator iter = this.lstDynaBeanProps.iterator();
        while (iter.hasNext() && propRet == null) {
            DynaProperty propAux = (DynaProperty)iter.next();
            if (propAux.getName().equals(propName)) {
                propRet = propAux;
            }
        }
        return propRet;
    }
}
