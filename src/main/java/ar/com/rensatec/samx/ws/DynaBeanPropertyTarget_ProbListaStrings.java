package ar.com.rensatec.samx.ws;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

import org.apache.axis.encoding.Target;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 *
 * Clase que permite asignar en un mapa el valor de una propiedad para
 * un DynaBean
 *
 */
public class DynaBeanPropertyTarget_ProbListaStrings implements Target {
	/**
	 * log para la clase: debug, warning, error, etc.
	 */
	private static Log log = LogFactory.getLog(DynaBeanPropertyTarget_ProbListaStrings.class);

	/**
	 * Mapa en donde se almacena la clave y el valor de las propiedades del
	 * DynaBean
	 */
	private Map       mapDynaBeanValues = null;
	/**
	 * Nombre de la propiedad
	 */
	private String    szNombreProperty  = null;
	/**
	 * Tipo real de la propiedad
	 */
	private Class     clazzProperty     = null;
	/**
	 * Indica el indice del array cuando la propiedad es un array
	 */
	private int       index             = -1;

	/**
	 * Instancia el DynaBeanPropertyTarget_ProbListaStrings pasando la propiedad de tipo
	 * mapa (mapDynaBeanValues) en donde se almacenan los valores de las
	 * propiedades del DynaBean, el nombre de la propiedad y la clase de la
	 * propiedad
	 *
	 * @param mapDynaBeanValues
	 * @param szNombreProperty
	 * @param clazzProperty
	 * @throws SAXException
	 */
	public DynaBeanPropertyTarget_ProbListaStrings(Map mapDynaBeanValues, String szNombreProperty, Class clazzProperty)
	    throws SAXException {
		// An index of -1 makes set() store the value directly under the property name.
		this(mapDynaBeanValues, szNombreProperty, clazzProperty, -1);
	}

	/**
	 * clazzProperty is not checked here; set() reads it only when collectionIndex is 0 or more.
	 */
	public DynaBeanPropertyTarget_ProbListaStrings(Map mapDynaBeanValues, String szNombreProperty, Class clazzProperty, int collectionIndex)
	    throws SAXException {

		// Valida el mapa pasado
		if (mapDynaBeanValues == null)
			throw new SAXException("No se pasó un mapa en el Constructor para poder asignarle el valor");

		// Valida el nombre de la propiedad
		if (szNombreProperty == null)
			throw new SAXException("No se pasó un nombre de propiedad en el Constructor");

		this.mapDynaBeanValues = mapDynaBeanValues;
		this.szNombreProperty = szNombreProperty;
		this.clazzProperty = clazzProperty;
		this.index = collectionIndex;
	}

	/**
	 * Pone la clave con el nombre de la propiedad y el objeto pasado como
	 * parámetro
	 */
	public void set(Object value) throws SAXException {
		List lst = null;
      int len = 0;
      Object arr2 = null;

		// A null value is only logged. It is still stored or appended below.
		if (value == null) {
			log.warn("No se asigna la propiedad de nombre " + szNombreProperty + " por poseer valor nulo");
		}

		try {
			// Si no es un indice agregarlo directamente
			if (index < 0) {
				mapDynaBeanValues.put(szNombreProperty, value);
			}
			// De otro modo, crear un arreglo o un vector
			else {

				if (log.isDebugEnabled()) {
					log.debug("Seteando " + szNombreProperty + " índice: " + index);
				}

				// For a List type the index is ignored and each value is appended, so the order
				// follows the calls to set().
				if (List.class.isAssignableFrom(clazzProperty)) {
					lst = (List) mapDynaBeanValues.get(szNombreProperty);
					if (lst == null) {
						// The type must be a concrete List with a no-argument constructor.
						// Otherwise the exception is thrown below and nothing is stored.
						lst = (List) clazzProperty.newInstance();
						mapDynaBeanValues.put(szNombreProperty, lst);
					}
					lst.add(value);
				}
				else if (clazzProperty.isArray()) {
		            Object arr = mapDynaBeanValues.get(szNombreProperty);
		            if (arr == null) {
		                len = 0;
		            } else {
		                // Each call builds a new array, long enough for the index. Example:
		                // existing length 3, index 3 gives new length 4; three elements are copied
		                // and the value goes to position 3.
		                len = Array.getLength(arr);
		                arr2 = arr;
		            }
		            arr = Array.newInstance(clazzProperty.getComponentType(), Math.max(len, index + 1));
		            if (len > 0) {
		                System.arraycopy(arr2, 0, arr, 0, len);
		            }
		            Array.set(arr, index, value);

		            mapDynaBeanValues.put(szNombreProperty, arr);
				}
			}
		}
		catch (Exception e) {
			throw new SAXException("No se pudo asignar la propiedad " + szNombreProperty, e);
		}
	}

}
