package ar.com.rensatec.samx.ws;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Implement a simple DynaBean Deserializer factory.
 * Create is used by the TypeMapping to retrieve this class.
 * The focus in this class is getGeneralPurpose which
 * create an instance of the deserializer class.
 *
 */
public class DynaBeanDeserializerFactory extends BaseDeserializerFactory implements DeserializerFactory, DynaBeanDefs {

	/**
	 * Logger for this factory.
	 */
	static private final Log log = LogFactory.getLog(DynaBeanDeserializerFactory.class);

    /**
     * Maps a bean's element local name to its List of DynaProperty definitions. Each deserializer
     * this factory creates reads the same map through get().
     */
    private Map mapDynaBeansDefs = null;


	public DynaBeanDeserializerFactory(Class javaType, QName xmlType)
									throws ClassNotFoundException {

        super(DynaBeanDeserializer.class, xmlType, javaType);

        mapDynaBeansDefs = new HashMap();

	} // ctor

    /**
     * Static entry point that the TypeMapping uses to obtain this factory.
     */
    public static DeserializerFactory create(Class javaType, QName xmlType) {

		DeserializerFactory df = null;
		try {
			df = new DynaBeanDeserializerFactory(javaType, xmlType);
		}catch(ClassNotFoundException e) {
			// Naming RuntimeException as T lets the checked exception pass without being declared.
			// It propagates unchanged and unwrapped. The throw is only there for the compiler,
			// because the helper never returns.
			throw DynaBeanDeserializerFactory.<RuntimeException>rethrowUnchecked(e);
        }
        return df;

    } // create

	/**
	 * Needs both javaType and xmlType. This factory is handed over as the DynaBeanDefs, so
	 * definitions added later through addPropDef are still visible to each new deserializer.
	 */
	protected Deserializer getGeneralPurpose(String mechanismType) {

		// If not specialized, use the DynaBeanDeserializer
		if (javaType != null && xmlType != null)
		    return new DynaBeanDeserializer(javaType, xmlType, this);
		else
			return super.getGeneralPurpose(mechanismType);

	} // getGeneralPurpose

    // ########### comiezo de implementacion de DynaBeanDefs ############

    /**
     * Regresa la lista de definiciones de properties de los dynabeans
     *
     * @return Lista de objetos {@link DynaProperty} de las definiciones de properties
     * de los dynabeans
     */
    public List get(String localName) {
        // Null means no definitions are registered under that name. Callers treat that as dynamic
        // mode.
        return (mapDynaBeansDefs!=null)?(List)mapDynaBeansDefs.get(localName):null;
    }

    /**
     * Agrega la definicion de una property que se asignara a la lista de DynaProperties del
     * deserializador del bean
     *
     * @param nameDynaBean Nombre del dyna Bean al que se le agregara la propiedad
     *   Esta clase la utilizara para determinar el tipo de Bean al que pertenece
     * @param nameProp Nombre de la propiedad
     * @param clazzProp Clase de la propiedad
     * @param clazzContentType Clase del type de contenido de la propiedad
     */
    public void addPropDef(String nameDynaBean, String nameProp, Class clazzProp, Class clazzContentType)
        throws Exception {

        DynaProperty prop = new DynaProperty(nameProp, clazzProp, clazzContentType);
        // The first definition for a bean creates its list. Later ones are appended in call order.
        // Duplicate property names are not rejected, and lookups return the first match.
        List lstDynaBeanProps = get(nameDynaBean);
        if (lstDynaBeanProps == null) {
            mapDynaBeansDefs.put(nameDynaBean, lstDynaBeanProps = new ArrayList());
        }
        lstDynaBeanProps.add(prop);
    }

    /**
     * Agrega la definicion de una property que se asignara a la lista de DynaProperties del
     * deserializador del bean
     *
     * @param nameDynaBean Nombre del dyna Bean al que se le agregara la propiedad
     *   Esta clase la utilizara para determinar el tipo de Bean al que pertenece
     * @param nameProp Nombre de la propiedad
     * @param namePropJavaType Nombre de la clase con el nombre completo de package de la propiedad
     * @param namePropContentType Nombre de la clase con el nombre completo de package del tipo de contenido
     *   de la propiedad
     */
    public void addPropDef(String nameDynaBean, String nameProp, String namePropJavaType, String namePropContentType)
        throws Exception {
        // The content type is loaded only when a name is given; null is passed through. A class
        // name that cannot be loaded ends the call with ClassNotFoundException before anything is
        // stored.
        addPropDef(nameDynaBean, nameProp, Class.forName(namePropJavaType), namePropContentType!=null?Class.forName(namePropContentType):null);
    }

    /**
     * Agrega la definicion de una property que se asignara a la lista de DynaProperties del
     * deserializador del bean
     *
     * @param nameDynaBean Nombre del dyna Bean al que se le agregara la propiedad
     *   Esta clase la utilizara para determinar el tipo de Bean al que pertenece
     * @param nameProp Nombre de la propiedad
     * @param clazzProp Clase de la propiedad
     */
    public void addPropDef(String nameDynaBean, String nameProp, Class clazzProp)
        throws Exception {
        addPropDef(nameDynaBean, nameProp, clazzProp, null);
    }

    /**
     * Agrega la definicion de una property que se asignara a la lista de DynaProperties del
     * deserializador del bean
     *
     * @param nameDynaBean Nombre del dyna Bean al que se le agregara la propiedad
     *   Esta clase la utilizara para determinar el tipo de Bean al que pertenece
     * @param nameProp Nombre de la propiedad
     * @param namePropJavaType Nombre de la clase con el nombre completo de package de la propiedad
     */
    public void addPropDef(String nameDynaBean, String nameProp, String namePropJavaType)
        throws Exception {
        addPropDef(nameDynaBean, nameProp, namePropJavaType, null);
    }

    // ########### fin de implementacion de DynaBeanDefs ############

    // Propaga la excepcion recibida sin necesidad de declararla
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as is. This method
        // never returns normally.
        throw (T) thrown;
    }

} // DynaBeanDeserializerFactory
