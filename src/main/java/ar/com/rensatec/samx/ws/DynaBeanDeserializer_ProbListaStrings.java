package ar.com.rensatec.samx.ws;

import java.io.Serializable;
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
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.SimpleDeserializer;
import org.apache.axis.encoding.ser.VectorDeserializer;
import org.apache.axis.message.SOAPHandler;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.Messages;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Convierte un documento XML a un DynaBean.
 *
 * El parseo se hace recorriendo cada tag y creando y asignando una tupla nombre valor
 * a una lista de propiedades. Tambien se guarda en un mapa o tabla de hash
 * cada tag y su valor, que es utilizado luego por BeanUtils.populate() para asignar
 * el valor a los correspondientes accessos del bean.
 *
 * La clase realiza un proceso, en el manejo del Properties que almacena todos
 * los DynaProperties
 */
public class DynaBeanDeserializer_ProbListaStrings extends DeserializerImpl implements Serializable {

    static private Log log = LogFactory.getLog(DynaBeanDeserializer_ProbListaStrings.class);

    //Nombre con el que se identificara el bean
    private QName xmlType = null;
    private Class javaType = null;

    // Manejador del DynaBean
    private DynaClass oDynaClass = null;
    private DynaBean oDynaBean = null;

    // Lista de propiedades dinamicas
    private List lstDynaBeanProps = null;

    // Mapa donde se almacenara las tuplas nombre valor para asignar al bean
    private Map mapDynaBeanValues = null;

    //Bandera para determinar si las properties del bean deben de generarse en forma dinamica
    private boolean dynamicDynaBeanProps = false;

    // Definiciones de las propiedades de los DynaBeans
    private DynaBeanDefs oDynaBeanDefs = null;

    //Nombre el elemento XML padre, nombre del bean
    private String localName = null;

    /**
     * Together with collectionIndex this tracks runs of consecutive same-named children. The index
     * restarts at -1 when a different QName arrives, so each run is numbered from 0.
     */
    protected QName prevQName;
    protected int collectionIndex = -1;

    /** The pre-determined constructor, if we don't want to use the default
     */
    protected Constructor constructorToUse = null;

    // This is the target we point all our component values to.
    protected Target constructorTarget = null;

    // SimpleDeserializer para string (optimizacion)
    protected SimpleDeserializer cacheStringDSer = null;
    /**
     * The xmlType under which cacheStringDSer was obtained. The cached deserializer is reused only
     * when the next request has the same type, or when both are null.
     */
    protected QName cacheXMLType = null;


    /**
     * DynaBeanDeserializer_ProbListaStrings
     *
     * Basic constructor needed as we are a {@link javax.xml.rpc.encoding.Deserializer Deserializer}.
     *
     * @param javaType is the Class of the object to create.
     * @param xmlType is the QName of the element in the XML file of interest.
     * @param oDynaBeanDefs definiciones de las propiedades de los DynaBeans
     */
    public DynaBeanDeserializer_ProbListaStrings(Class javaType, QName xmlType, DynaBeanDefs oDynaBeanDefs) {
        this.xmlType = xmlType;
        this.javaType = javaType;
        this.oDynaBeanDefs = oDynaBeanDefs;

        // The value map is created here and again lazily in startElement. Targets write into this
        // same instance, and valueComplete reads it.
        this.mapDynaBeanValues = new HashMap();

    }

    /**
     * startElement
     *
     * Recupera las definiciones de propiedades del bean; si no existen,
     * las propiedades se generan en forma dinamica.
     * @param namespace is the namespace of the element.
     * @param localName is the name of the element.
     * @param prefix is the prefix used in the element in the XML file.
     * @param attributes are the attributes of the element in the XML file.
     * @param context is the deserialization context for the parse.
     * @throws SAXException
     */
    public void startElement(String namespace,
            String localName,
            String prefix,
            Attributes attributes,
            DeserializationContext context)
                throws SAXException {


        if (mapDynaBeanValues == null) {
            mapDynaBeanValues = new HashMap();
        }

        // oDynaBeanDefs must not be null. The lookup uses the local name only and ignores the
        // namespace.
        this.lstDynaBeanProps = oDynaBeanDefs.get(localName);

        // No definitions means dynamic mode: every child element becomes a property as it arrives,
        // in a list private to this deserializer.
        if (lstDynaBeanProps == null) {
            lstDynaBeanProps = new ArrayList();
            dynamicDynaBeanProps = true;
        }

        // Kept to name the DynaClass in valueComplete. For an element named item the class is
        // DynaBean_item.
        this.localName = localName;

    } // startElement

    public SOAPHandler onStartChildVIEJO(String namespace,
        String localName,
        String prefix,
        Attributes attributes,
        DeserializationContext context) throws SAXException {

        Deserializer dSer = null;
        DynaProperty prop = null;
        Class fieldType = null;
        QName itemQName = null;
        boolean isArray = false;


        SOAPConstants soapConstants = context.getSOAPConstants();
        String encodingStyle = context.getEncodingStyle();
        Constants.isSOAP_ENC(encodingStyle);


        // Used for detecting serialized arrays

        QName elemQName = new QName(namespace, localName);

        // Are we processing the same field as the last call?
        // If not we need to zero out the index.
        if ( (prevQName == null) || (!prevQName.equals(elemQName)) ) {
            collectionIndex = -1;
        }

        prevQName = elemQName;
        // First try and get the type from the attribute.  The type attribute
        // should be used for things like xsi:type="ColorValue"
        QName childXMLType = context.getTypeFromAttributes(namespace, localName, attributes);

        // Grab the href attribute if present.
        String href = attributes.getValue(soapConstants.getAttrHref());



        fieldType = String.class;


        if (dynamicDynaBeanProps){
            // Recuperamos el deserializador correspondiente a la clase
            fieldType = context.getTypeMapping().getClassForQName(elemQName);

            if (fieldType == null) {
                fieldType = String.class;
            }

            prop = new DynaProperty(localName, fieldType);
            lstDynaBeanProps.add(prop);

        }else {
            prop = getDynaBeanProp(localName);
            if (prop == null) {
                log.warn("Se recibio la propiedad de nombre " + localName + " inesperado. No se manejan dinamicamente. Se ignora");
                return null;
            }

            if (prop.getType() != null) {
                if (List.class.isAssignableFrom(prop.getType())) {
                    // Array or VectorType?
                    isArray = true;

                    fieldType = prop.getContentType();

                }
                else {
                    fieldType = prop.getType();
                }
            }

        } // if (dynamicDynaBeanProps){

        // Si es un array, buscamos el QNmae XMLType del ItemType
        if (!isArray) {
            if (isArray = fieldType.isArray()) {
                itemQName = context.getTypeMapping().getTypeQName(prop.getContentType());
            }
        }

        // If we couldn't get a type from the attribute, no href is specified,
        // and we have an array type, use the content type of the property.

        if (childXMLType == null && href==null && itemQName!=null) {
            childXMLType = Constants.SOAP_ARRAY;
            fieldType = prop.getContentType();
        }

        // Get the deserializer for the type.
        dSer = getDeserializer(childXMLType, fieldType, href, context);

        if (dSer == null) {
            dSer = context.getDeserializerForClass(
                    prop.getType());
        }

        // Just ignore the next thing if we have an xsi:nil="1" situation.
        if (context.isNil(attributes)) {
            return null;
        }

        if (dSer == null) {
            throw new SAXException( Messages.getMessage( "noDeser00",
                                                         childXMLType.toString() ) );
        }

        // Have this deserializer mark new target objects into our array.
        if (this.constructorToUse != null) {
            // This is the constuctor case, we need to point the deserializer
            // at the constructor, which will be invoked at the end.
            if (this.constructorTarget == null) {
                this.constructorTarget = new ConstructorTarget(this.constructorToUse, this);
            }

            dSer.registerValueTarget(this.constructorTarget);
        }
        else if ((itemQName == null && !isArray) || (dSer instanceof ArrayDeserializer) ) {
            // we are in basic land -- no MultiRef nonsense here
            collectionIndex = -1;

            dSer.registerValueTarget(new DynaBeanPropertyTarget(this.mapDynaBeanValues, localName, prop.getType()));
        }
        else {
            // Elemento repetido: se agrega en la siguiente posicion de la coleccion
            collectionIndex++;
            dSer.registerValueTarget(new DynaBeanPropertyTarget(this.mapDynaBeanValues, localName, prop.getType(), this.collectionIndex));
        }

        addChildDeserializer(dSer);

        return (SOAPHandler)dSer;

    }

    public SOAPHandler onStartChild(String namespace,
            String localName,
            String prefix,
            Attributes attributes,
            DeserializationContext context)
                throws SAXException
                {
        Deserializer dSer = null;
        DynaProperty prop = null;
        Class fieldType = null;
        QName itemQName = null;
        boolean isArray = false;
        boolean isList = false;
        SOAPConstants soapConstants = context.getSOAPConstants();
        String encodingStyle = context.getEncodingStyle();
        Constants.isSOAP_ENC(encodingStyle);
        // Used for detecting serialized arrays
        QName elemQName = new QName(namespace, localName);
        //en estos casos, tenemos varios tag con el mismo nombre de param
        // Are we processing the same field as the last call?
        // If not we need to zero out the index.
        if ( (prevQName == null) || (!prevQName.equals(elemQName)) ) {
            // A different element ends the previous run of repeated elements, so collection
            // numbering restarts.
            collectionIndex = -1;
        }
        prevQName = elemQName;
        // First try and get the type from the attribute.  The type attribute
        // should be used for things like xsi:type="ColorValue"
        QName childXMLType = context.getTypeFromAttributes(namespace, localName, attributes);
        // Grab the href attribute if present.
        String href = attributes.getValue(soapConstants.getAttrHref());
        // String is the default type when nothing more specific is known.
        fieldType = String.class;
        // In dynamic mode the element QName is looked up as a type QName, falling back to String.
        // A property is appended on every arrival, so a repeated element adds one entry per
        // occurrence.
        if (dynamicDynaBeanProps){
            // Recuperamos el deserializador correspondiente a la clase
            fieldType = context.getTypeMapping().getClassForQName(elemQName);
            if (fieldType == null) {
                fieldType = String.class;
            }
            prop = new DynaProperty(localName, fieldType);
            lstDynaBeanProps.add(prop);
        }
        else {
            prop = getDynaBeanProp(localName);
            if (prop != null) {
                //es un DynaProperty o es una lista con una entrada de datos?
                if (prop.getType() != null) {
                    // For a List property the items are deserialized as its content type, and the
                    // List class itself is only used to hold them.
                    if (List.class.isAssignableFrom(prop.getType())) {
                        //tenemos un objeto lista, donde se almacenara el contenido del array
                        isList = true;
                        if (prop.getContentType() != null) {
                            fieldType = prop.getContentType();
                        }
                    }
                    else {
                        // For a property that is not a List, a declared content type takes
                        // precedence over the declared type when choosing the deserializer.
                        if (prop.getContentType() != null) {
                            fieldType = prop.getContentType();
                        }
                        else {
                            fieldType = prop.getType();
                        }
                    }
                }
            }
            else {
                //Si no encontramos un DynaProperty con el nombre tal cual, buscamos uno con
                //el postfijo []
                prop = getDynaBeanProp(localName + "[]");
                if (prop != null) {
                    fieldType = prop.getContentType();
                    isArray = true;
                }
                else {
                    // In defined mode an unknown child gets no deserializer from here, and its
                    // value never reaches the bean.
                    log.warn("Se recibio la propiedad de nombre " + localName + " inesperado. No se manejan dinamicamente. Se ignora");
                    return null;
                }
            }
        } // if (dynamicDynaBeanProps){
        // Si no se marco como array, se determina por el tipo del campo
        if (!isArray) {
            isArray = fieldType.isArray();
        }
        // para saber cual es el tipo de dato contenido en la lista, recuperamos el 'ContentType'
        if (prop.getContentType() != null) {
            // Any declared content type yields an item QName. Unless the child deserializer is an
            // array or vector one, this sends the value to an indexed target.
            itemQName = context.getTypeMapping().getTypeQName(prop.getContentType());
        }
        // Get the deserializer for the type.
        if (isList && (prop.getContentType() != null)) {
            itemQName = context.getTypeMapping().getTypeQName(prop.getContentType());
            // Chooses by the List class, with the item QName and class, so an array deserializer
            // can be rebuilt for the item type.
            dSer = getDeserializer(childXMLType, prop.getType(), itemQName, prop.getContentType(), href, context);
        }
        else {
            dSer = getDeserializer(childXMLType, fieldType, href, context);
        }
        // Just ignore the next thing if we have an xsi:nil="1" situation.
        if (context.isNil(attributes)) {
            //en el caso de una lista o array y con un tag que por ejemplo contiene varios tag
            //de items, debemos generar un target y registrarlo en la lista de target del deserializador
            if ((! prop.isIndexed()) && (! isArray) && (! isList)) {
                // A nil scalar leaves the property unset, because no target is registered.
                return null;
            }
            else if ((dSer != null) && (dSer instanceof ArrayDeserializer)) {
                //el target ya se genero y se asigno en el deserializador (ArrayDeserializer)
                return null;
            }
            // For collections a nil element still gets a target at the next index, so it counts as
            // an entry of the collection.
            collectionIndex++;
            dSer.registerValueTarget(new DynaBeanPropertyTarget(this.mapDynaBeanValues, localName, prop.getType(), this.collectionIndex));
            addChildDeserializer(dSer);
            return (SOAPHandler)dSer;
        }
        if (dSer == null) {
            throw new SAXException( Messages.getMessage( "noDeser00",
                    String.valueOf(childXMLType) ) );
        }
        // Have this deserializer mark new target objects into our array.
        if (this.constructorToUse != null) {
            // This is the constuctor case, we need to point the deserializer
            // at the constructor, which will be invoked at the end.
            if (this.constructorTarget == null) {
                this.constructorTarget = new ConstructorTarget(this.constructorToUse, this);
            }
            dSer.registerValueTarget(this.constructorTarget);
        }
        else if ((itemQName == null && !isArray && !isList) || (( dSer instanceof ArrayDeserializer ) || ( dSer instanceof VectorDeserializer ))) {
            // we are in basic land -- no MultiRef nonsense here
            collectionIndex = -1;
            dSer.registerValueTarget(new DynaBeanPropertyTarget(this.mapDynaBeanValues, localName, prop.getType()));
            if (itemQName != null) {
                // Children that carry no xsi:type are read as the item type.
                context.setDestinationClass(fieldType);
                dSer.setDefaultType(itemQName);
            }
        }
        else {
            // Elemento repetido: se agrega en la siguiente posicion de la coleccion
            collectionIndex++;
            dSer.registerValueTarget(new DynaBeanPropertyTarget(this.mapDynaBeanValues, localName, prop.getType(), this.collectionIndex));
        }

        // Registering the child makes componentsReady() wait for it before this bean is built.
        addChildDeserializer(dSer);
        return (SOAPHandler)dSer;
    }




    /**
     * getDeserializer
     *
     * Return the deserializer used to deserialize this item.
     * The algorithm is based on the xmlType (if passed in), the
     * fieldType, and also if the field refers to something in a
     * different location (href is not null).
     * <p>
     * The standard pattern is:
     * <p>
     * If the xmlType is non-null and there is no href the xml type
     * identifies the deserializer.  In this case <b>do not</b> attempt
     * to obtain the deserializer from the field type metadata.   Note:
     * The use case here is Java objects that implement on interface--
     * the field type is the interface but the xmlType determines the
     * implementation class.
     * <p>
     * Otherwise we assume that the field type metadata drives the choice
     * of deserializer.
     * <p>
     * @param xmlType QName is the xmlType identifying the deserializer
     * @param fieldType is the Java class of the object
     * @param href is the href of the item
     * @param context is the deserialization context.
     * @return Deserializer
     */
    protected Deserializer getDeserializer(QName xmlType,
            Class fieldType,
            String href,
            DeserializationContext context) {

        // If fieldType is an array set the context destinationClass to be
        // the fieldType.  This is done to assist the SOAPHandler
        // with MultiRef/nil processing.
        if (fieldType.isArray() ||
                ( xmlType != null && ( (xmlType.equals(Constants.SOAP_ARRAY) || xmlType.equals(Constants.SOAP_ARRAY12) || xmlType.equals(Constants.SOAP_VECTOR)) ) ) ) {
            context.setDestinationClass(fieldType);
        }

        // Optimization: In the case of fieldType = java.lang.String
        // with no xmlType or the same xmlType, then we want to use the same
        // SimpleDeserializer.  We keep a pointer to it and check if we
        // can use it again.
        if (cacheStringDSer != null) {
            // Reuse requires a String field, no href and a matching xmlType. reset() clears the
            // value left by the previous use, so one instance can serve many fields.
            if (String.class.equals(fieldType)) {
                if (href == null) {
                    if ( (cacheXMLType == null && xmlType == null) ||
                            (cacheXMLType != null && cacheXMLType.equals(xmlType) ) ) {
                        cacheStringDSer.reset();
                        return cacheStringDSer;
                    }
                }
            }
        }

        Deserializer dSer = null;

        // Get the type metadata that describes the field
        // Eventually this will cause a deserializer to be returned
        if (xmlType != null && href == null)
            dSer = context.getDeserializerForType(xmlType);
        else {
            // Use the expected types QName as the xmlTypeHint.
            TypeMapping tm = context.getTypeMapping();
            QName defaultXMLType = tm.getTypeQName(fieldType);

            // With an href a basic deserializer is used; otherwise the
            // fieldType is used to get the deserializer.
            if (href == null)
                dSer = context.getDeserializer(fieldType, defaultXMLType);
            else {
                // With an href the value lives in a referenced element. A plain deserializer is
                // used, and the destination class tells the multi-ref handling what to build.
                dSer = new DeserializerImpl();
                context.setDestinationClass(fieldType);
                dSer.setDefaultType(defaultXMLType);
            }

        }

        // Save the SimpleType Deserializer for possible reuse
        if (String.class.equals(fieldType) &&
                dSer instanceof SimpleDeserializer) {
            // Only a String SimpleDeserializer is cached. Each new one replaces the previous one,
            // together with its xmlType.
            cacheStringDSer = (SimpleDeserializer)dSer;
            cacheXMLType = xmlType;
        }
        return dSer;

    } // getDeserializer



    /**
     * Crea un deserializador para un componente del array.
     * Utilizado para las propiedades de tipo lista
     */
    protected Deserializer getDeserializer(QName xmlType,
            Class fieldType,
            QName xmlElemType,
            Class javaElemType,
            String href,
            DeserializationContext context) {

        // If fieldType is an array set the context destinationClass
        // to be the fieldType.
        if (fieldType.isArray()) {
            context.setDestinationClass(fieldType);
        }

        // Optimization: In the case of fieldType = java.lang.String
        // with no xmlType or the same xmlType, then we want to use the same
        // SimpleDeserializer.  We keep a pointer to it and check if we
        // can use it again.
        if (cacheStringDSer != null) {
            if (String.class.equals(fieldType)) {
                if (href == null) {
                    if ( (cacheXMLType == null && xmlType == null) ||
                            (cacheXMLType != null && cacheXMLType.equals(xmlType) ) ) {
                        cacheStringDSer.reset();
                        return cacheStringDSer;
                    }
                }
            }
        }

        Deserializer dSer = null;

        // Get the type metadata that describes the field
        // Eventually this will cause a deserializer to be returned
        if (xmlType != null && href == null)
            dSer = context.getDeserializerForType(xmlType);
        else {
            // Use the expected types QName as the xmlTypeHint.
            TypeMapping tm = context.getTypeMapping();
            QName defaultXMLType = tm.getTypeQName(fieldType);

            // With an href a basic deserializer is used; otherwise the
            // fieldType is used to get the deserializer.
            if (href == null)
                dSer = context.getDeserializer(fieldType, defaultXMLType);
            else {
                dSer = new DeserializerImpl();
                dSer.setDefaultType(defaultXMLType);
            }

        }

        // Save the SimpleType Deserializer for possible reuse
        if (String.class.equals(fieldType) &&
                dSer instanceof SimpleDeserializer) {
            cacheStringDSer = (SimpleDeserializer)dSer;
            cacheXMLType = xmlType;
        }

        // When the mapping yields an array deserializer and the item QName is known, a fresh one
        // is built for that item type. "Axis SAX Mechanism" is the mechanism name Axis uses for
        // its SAX deserializers. Untyped items are then read as xmlElemType.
        if (dSer instanceof ArrayDeserializer &&
                xmlElemType != null) {
            ArrayDeserializerFactory f = new ArrayDeserializerFactory(xmlElemType);
            dSer = (Deserializer) f.getDeserializerAs("Axis SAX Mechanism");
            // Set the default element type
            dSer.setDefaultType(xmlElemType);
        }

        return dSer;

    } // getDeserializer


    /**
     * valueComplete
     *
     * Crea el DynaBean con las propiedades recibidas, le asigna los valores
     * y lo entrega a cada uno de los targets registrados.
     */
    public void valueComplete() throws SAXException {

        DynaProperty[] props = (DynaProperty[])null;
        DynaProperty dynaProp = null;
        DynaClass dc = null;
        DynaBean db = null;
        Target target = null;

        // Runs only once every registered child deserializer has delivered its value.
        if (componentsReady()) {
            if (targets != null) {
                for (int i = 0 ; i < targets.size(); i++) {
                    target = (Target)targets.get(i);

                    // Las propiedades definidas con el postfijo [] se crean
                    // nuevamente con el nombre sin el postfijo, conservando
                    // su tipo y tipo de contenido
                    props = new DynaProperty[lstDynaBeanProps.size()];

                    for (int j = 0; j<props.length; j++) {
                        dynaProp = (DynaProperty)lstDynaBeanProps.get(j);
                        String nombreProp = dynaProp.getName();
                        int idxPostfijoArray = nombreProp.lastIndexOf("[]");

                        // The index must be above 0, so item[] becomes item, while a name that is
                        // exactly [] is kept unchanged.
                        if (idxPostfijoArray > 0) {
                            props[j] = new DynaProperty(nombreProp.substring(0,
                                        idxPostfijoArray),
                                    dynaProp.getType(),
                                    dynaProp.getContentType());
                        }
                        else {
                            props[j] = dynaProp;
                        }

                    }

                    // Recuperamos el Dynabean manager
                    dc = new BasicDynaClass("DynaBean_" + localName,
                            null, props);

                    // creamos el DynaBean
                    try {
                        value = db = dc.newInstance();
                        // BeanUtils.populate copies the map entries into the bean's properties by
                        // name, converting values to the property types where needed.
                        BeanUtils.populate(db, mapDynaBeanValues);
                    }
                    catch (Exception e) {
                        log.error(e.getMessage(), e);
                        // Only the message is carried over; the full cause is logged just above.
                        throw new SAXException(e.getMessage());
                    }
                    target.set(value);

                    if (log.isDebugEnabled()) {
                        log.debug( Messages.getMessage( "setValueInTarget00",
                                db.getDynaClass().getName(),
                                String.valueOf(target) ) );
                    }
                }
                // Clears the targets so that no later call delivers the bean a second time.
                removeValueTargets();
            }
        }
    }


    /**
     * Linear search by exact name that returns the first match. It returns null when there is no
     * list or no match.
     */
    private DynaProperty getDynaBeanProp(String propName) {
        Iterator iter;
        DynaProperty propRet = null;
        DynaProperty propAux = null;

        if (lstDynaBeanProps == null) {
            return null;
        }

        for (iter = lstDynaBeanProps.iterator(); (iter.hasNext() && (propRet == null));) {
            propAux = (DynaProperty)iter.next();

            if (propAux.getName().equals(propName)) {
                propRet = propAux;
            }
        }
        return propRet;
    }
} // DynaBeanDeserializer_ProbListaStrings
