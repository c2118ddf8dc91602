package ar.com.rensatec.samx.ws;

import java.util.List;
import java.util.Map;

import org.apache.axis.encoding.Target;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * Holds the information about a DynaBean property, its datatype and
 * where to reference the actual value
 */
public class DynaBeanPropertyTarget implements Target  {

	static private Log log = LogFactory.getLog(DynaBeanPropertyTarget.class);


	/** Repositorio de los valores de las propiedades que se almacenan en
	 * variedad util Map con forma clave=propiedad y valor=value */
	private Map mapDynaBeanValues = null;

	/**
	 * Key under which the value is stored in the map.
	 */
	private String szNombreProperty = null;

    /** Clase con la cual se instanciara el valor (solo para array y lists) */
    private Class clazzProperty = null;

    /** Indice del valor dentro del array, solo si es un array o List */
    private int index = -1;

    public DynaBeanPropertyTarget(Map mapDynaBeanValues, String szNombreProperty,
         Class clazzProperty) throws SAXException {
        // An index of -1 selects plain storage: the value is put into the map and replaces any
        // earlier one.
        this(mapDynaBeanValues, szNombreProperty, clazzProperty, -1);
    }


    /**
     *
     * @param mapDynaBeanValues Mapa donde se almacenara nombre=valor
     * @param szNombreProperty Nombre de la propiedad que vendra a setear
     * @param clazzProperty Clase de que se instanciara y se asignara al array. Debe de soportar 'add'
     * @param collectionIndex Si es mayor o igual a cero, el valor se agrega a una lista
     * @throws SAXException
     */
    public DynaBeanPropertyTarget(Map mapDynaBeanValues, String szNombreProperty,
         Class clazzProperty, int collectionIndex) throws SAXException {

        // The map and the name are checked here so that set() can rely on them.
        if (mapDynaBeanValues == null) {
            throw new SAXException("No se pasó un mapa en el Constructor para poder asignarle el valor");
        }

        if (szNombreProperty == null) {
            throw new SAXException("No se pasó un nombre de propiedad en el Constructor");
        }

        this.mapDynaBeanValues = mapDynaBeanValues;
        this.szNombreProperty = szNombreProperty;
        this.clazzProperty = clazzProperty;

        this.index = collectionIndex;
    } // ctor

	/**
	 * Almacena el valor en la hashtable que se utilizara luego en BeanUtils.populate
	 *
	 * @param value es el valor que se va almacenar.
	 */
    public void set(Object value) throws SAXException {
        List lst = null;

        // A null value is only logged. It is still stored or added afterwards.
        if (value == null) {
            log.warn("No se asigna la propiedad de nombre " + szNombreProperty + " por poseer valor nulo");
        }
        try {
            // Set the property
            if (index < 0) {
                mapDynaBeanValues.put(szNombreProperty, value);
            }
            else {
                // Es una lista, se agrega el valor al final
                if (log.isDebugEnabled()) {
                    log.debug("Seteando " + szNombreProperty + " índice: " + index);
                }

                // The index only switches on list mode, and values are appended in arrival order.
                // Only a List class accepts indexed values; for any other class the value is not
                // stored.
                if (List.class.isAssignableFrom(clazzProperty)) {
                    lst = (List)mapDynaBeanValues.get(szNombreProperty);
                    if (lst == null) {
                        // clazzProperty must be a concrete List with a public no-argument
                        // constructor. The list is created on the first value and shared through
                        // the map.
                        lst = (List)clazzProperty.newInstance();
                        mapDynaBeanValues.put(szNombreProperty, lst);
                    }

                    lst.add(value);
                }

            }
        }
        catch (Exception e) {
            // un error de asignacion detiene la deserializacion
            throw new SAXException("No se pudo asignar la propiedad " + szNombreProperty, e);
        }
    }
}
