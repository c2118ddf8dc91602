package ar.com.zenremex.sam.converter;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ConverterManager implementation. The ConverterManager holds the registered converters
 * and is the responsible for finding the appropiate converter in order to satisfy a 
 * convertion needs.
 */
public class ConverterManagerImpl extends AbstractConverter implements IConvertionManager {
	// logger
	private static final Log log = LogFactory.getLog( ConverterManagerImpl.class );
	
	/**
	 * Maps a source type name to a map of target type name to converter, keyed by Class.getName().
	 * Hashtable rejects null keys and values, so a mapping with a null source or target fails with
	 * a NullPointerException.
	 */
	private Map converters = new Hashtable();

	/**
	 * Registers a converter for each of the mappings it declares.
	 */
	public synchronized void registerConverter(IConverter converter) {
		// A later converter for the same source and target replaces the earlier one. The manager
		// is set only inside the loop, so a converter with no mappings is neither registered nor
		// given its manager. Mappings are read once here, and any the converter gains later are
		// not seen.
		List types = converter.getConvertionMappings();
		Iterator typesIter = types.iterator();
		while (typesIter.hasNext()) {
			ConvertionMapping m = (ConvertionMapping) typesIter.next();
			log.info( "registering converter. source: '" + m.getSource() + "'. target: '" + m.getTarget() + "'. converter: " + converter );
			Map mp = (Map) converters.get( m.getSource() );
			if (mp==null) {
				mp = new Hashtable();
				converters.put( m.getSource(), mp );
			}
			mp.put( m.getTarget(), converter );
			converter.setManager( this );
		}
	}

	/**
	 * A null value yields null even before the target type is checked. Only an exact class match
	 * returns the value itself, so an Integer requested as Number still goes through a converter.
	 */
	public Object convert(Class type, Object p, Object aux) throws ConvertionException {
		if (p==null) {
			return null;
		}
		if (type==null) {
			throw new IllegalArgumentException( "The target type cannot be null." );
		}
		if (p.getClass()==type) {
			return p;
		}
		
		log.debug( "converting. source value: <" + p + ">. source type: <" + (p!=null?p.getClass().getName():"null") + ">. target type: <" + type + ">" );
		IConverter converter = getConverter( p.getClass(), type );
		if (converter==null) {
			throw new ConvertionException( "There is no converter to convert from: " + p.getClass().getName() + " to " + type.getName() );
		}
		return converter.convert( type, p, aux );
	}
	
	/**
	 * Gets the appropiate converter from the specified source type to the
	 * specified target type.
	 * @param src the source class
	 * @param tgt the target class 
	 * @return the converter found
	 */
	public IConverter getConverter(Class src, Class tgt) {
		// Search order is the source class against the target and its superclasses (each with its
		// directly implemented interfaces), then the source's interfaces recursively, then its
		// superclass. Returns null when nothing matches. A null src or tgt throws here.
		String srcType = src.getName();
		String tgtType = tgt.getName();
		
		IConverter converter = null;

		log.debug( "searching converter from " + srcType + " to " + tgtType );

		// look first for an exact match into `converters'
		Map m = (Map) converters.get( srcType );
		if (m != null) {
			// search for a converter for the target class and its super classes 
			// in hierarchy.
			for (Class clazz = tgt; clazz != null; clazz = clazz.getSuperclass()) {
				// A match on a target supertype is still returned; the converter receives the
				// requested type in convert.
				log.debug( "searching for converter for the class " + clazz.getName() + " on the hierarchy of target " + tgt.getName() );
	
				// look for a converter of the specified class
				converter = (IConverter) m.get( clazz.getName() );
				if ( converter != null ) {
					return converter;
				}

				// look for a converter of the interfaces implemented by the class
				Class[] interfaces = clazz.getInterfaces();
				for (int i = 0; i < interfaces.length; i++) {
					log.debug( "converter not found searching converter for interface " + interfaces[i] + " of " + clazz.getName() );
					converter = (IConverter) m.get( interfaces[i].getName() );
					if ( converter != null ) {
						return converter;
					}
				}
				log.debug( "converter not found from " + srcType + " to " + clazz.getName()  );
			}
		}

		// look for a converter to any of the implemented interaces of src
		Class[] interfaces = src.getInterfaces();
		for (int i = 0; i < interfaces.length; i++) {
			log.debug( "converter not found serarchig converter for interface of src: " + interfaces[i] );
			// Recursing on an interface also covers the interfaces it extends. Its superclass is
			// null, so that branch ends there.
			converter = getConverter( interfaces[i], tgt );
			if ( converter != null ) {
				return converter;
			}
		}

		// if a converter is not found for any of the intf implemented by src look for
		// a converter for its superclass in the hierarchy.
		Class superClass = null;
		// Arrays walk their component hierarchy: Integer[] goes to Number[], then Object[], where
		// the search stops without trying Object. The array interfaces Cloneable and Serializable
		// were already tried above.
		if (src.isArray()) {
			Class compType = src.getComponentType();
			if (compType!=Object.class) {
				compType = compType.getSuperclass();
				// primitive and interface component types have no superclass
				if (compType != null) {
					superClass  = Array.newInstance( compType, 0 ).getClass();
				}
			}
		} else {
			superClass = src.getSuperclass();
		}
		
		if ( superClass != null ) {
			log.debug( "converter not found. searching for converter for the superclass of src: " + superClass.getName() );
			return getConverter( superClass, tgt );
		} else {
			log.debug( "converter not found for any class in the hierarchy of: " + tgtType  );
			return null;
		}
	}

	/**
	 * Empty implementation. The ConverterManager defined mappings between types if provided 
	 * by client code calling <code>registerConverter</code>.
	 */
	public List getConvertionMappings() {
		// Because this list is empty, registering this manager into another manager adds nothing.
		return Collections.EMPTY_LIST;
	}
}
