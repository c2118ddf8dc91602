package ar.com.zenremex.sam.converter.converters;

import ar.com.zenremex.sam.converter.AbstractConverter;
import ar.com.zenremex.sam.converter.ConvertionException;
import ar.com.zenremex.sam.converter.ConvertionMapping;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A converter to convert from a bean of one class to a bean of other class.
 * The BeanConverter requires a <code>BeanConvertionSpec</code> for each 
 * source/target bean class pair, defining how the properties of the target 
 * bean are filled.
 * <p>
 * Given a source bean class and a target class, the corresponding 
 * specification is returned by <code>getBeanConvSpec</code>, which also looks 
 * through the superclasses of the source class.
 */
public class BeanConverter extends AbstractConverter {
	// Logger
	private static final Log log = LogFactory.getLog( BeanConverter.class );

    /**
     * Unlike the manager, this throws NullPointerException on a null source. The spec lookup walks
     * source superclasses but needs an exact target class name. aux is not used.
     */
    public Object convert(Class type, Object source, Object aux) throws ConvertionException {
    	if (source.getClass()==type) {
    		return source;
    	}
    	String srcClass = source.getClass().getName();
    	BeanConvertionSpec bcs = getBeanConvSpec( source.getClass(), type );
	    if ( bcs==null ) {
	    	throw new ConvertionException( "BeanConvertionSpec not found for bean: " + srcClass );
	    }
	    
	    // create the target bean
		String tgtClass = bcs.getTgtTypeName();
		log.debug( "beanConvertionSpec found: " + bcs );
		log.debug( "creating new instance of: " + tgtClass );
		Object target = null;
		try {
			// The target class needs an accessible no-argument constructor. It is loaded through
			// this class's class loader.
			target = Class.forName( tgtClass ).newInstance();
		} catch(Exception ex) {
			throw new ConvertionException( "Error while creating instance of: " + tgtClass, ex );
		}

		// process the property specs to fill the target bean
		Iterator psi = bcs.getPropConvertionSpec().iterator();
		while (psi.hasNext()) {
			PropConvertionSpec ps = (PropConvertionSpec) psi.next();

			String srcProp = ps.getSrcProp();
			String tgtProp = ps.getTgtProp();
			// A non-null fixed value takes precedence over srcProp, which is then not read. "this"
			// passes the whole source bean, e.g. to fill a nested target bean through another
			// spec. A null srcProp with no value fails here and is wrapped below.
			Object value = ps.getValue();
			
			try {
				// get src value
				if ( value == null ) {
					if (srcProp.equals("this")) {
						value = source;
					} else {
						// get the property from the bean
						try {
							// PropertyUtils accepts nested and indexed expressions such as
							// "address.street".
							value = PropertyUtils.getProperty(source, srcProp);
						} catch( Exception e ) {
							throw new ConvertionException( "Error while trying to get the value of " + srcProp + " from " + srcClass, e );
						}
					}
				}

				// copy the converted property to the target bean
				PropertyDescriptor tgtPd = PropertyUtils.getPropertyDescriptor( target, tgtProp );
				if ( tgtPd == null ) {
					throw new ConvertionException( tgtClass + " doesn't have a property with name " + tgtProp );
				}
				Method tgtMethod = PropertyUtils.getWriteMethod( tgtPd );
				if ( tgtMethod == null ) {
					throw new ConvertionException( "The " + tgtProp + " property for the type " + type.getName() + " doesn't have a write method." );
				}
				
				Class tgtMethodParamType = tgtMethod.getParameterTypes()[0];
				// A value the property's type already accepts is set as it is. A primitive property
				// always asks the manager: an Integer for setAge(int) looks up java.lang.Integer to
				// int. Without a manager the raw value goes to BeanUtils.setProperty, which applies
				// its own conversion.
				if (value != null && !tgtMethodParamType.isInstance(value)) {
					if (getManager() != null) {
						// convert from src value to the target property value
						value = getManager().convert( tgtMethodParamType, value );
					}
				}
				log.debug( 
						"copying property. src: " + srcProp + 
						". tgt: " + tgtProp + 
						". value: <" + value + ">" + 
						". value hc : <" + (value != null ? String.valueOf( Integer.toHexString( value.hashCode() )) : "null")+ ">" ); 
				// Specs run in list order, and a later spec writing the same tgtProp overwrites
				// the earlier one.
				BeanUtils.setProperty( target, tgtProp, value );
				
			} catch( Exception ie ) {
				// Every failure, including the ConvertionExceptions above, is wrapped again here
				// with the specific one as cause. The partly filled target is discarded.
				throw new ConvertionException( "Error while copying property.", ie );
			}
		}
		return target; 
    }
	
	/**
	 * Keys are source type names; values are maps from target type name to
	 * the corresponding <code>BeanConvertionSpec</code>.
	 */
	private Map beanSpecs = new Hashtable();

	/**
	 * Registers a <code>BeanConvertionSpec</code> for its src and tgt types.
	 * The source type is assumed as the "copy from" class and the 
	 * target type is assumed as the "copy to" class.
	 * @param bcs the bean convertion spec to register
	 */
	public void registerBeanConvSpec(BeanConvertionSpec bcs) {
		// A second spec for the same pair replaces the first. Specs registered after this
		// converter was given to a manager stay unknown to it, since the manager read
		// getConvertionMappings at registration.
		Map mp = (Map) beanSpecs.get( bcs.getSrcTypeName() );
		if (mp==null) {
			mp = new Hashtable();
			beanSpecs.put( bcs.getSrcTypeName(), mp );
		}
		mp.put( bcs.getTgtTypeName(), bcs );	
	}
	
	/**
	 * Looks for the most specialized <code>BeanConvertionSpec</code> that will result in a property convertion
	 * from <code>src</code> to <code>tgt</code> bean classes. It looks for a 
	 * <code>BeanConvertionSpec</code> for the src and target classes. If no spec
	 * is found it looks for a bean correspondence for each of the super classes of
	 * the source class hierachy against the target class. As soon as a correspondence is found
	 * that bean specification is returned.
	 * If no bean  correspondence is found null is returned. 
	 */
	public BeanConvertionSpec getBeanConvSpec(Class src, Class tgt) {
		// Only superclasses are searched, not interfaces, and the target must match exactly. The
		// walk ends after Object.
		String srcType = src.getName();
		String tgtType = tgt.getName();
		
		log.debug( "searching for a BeanConvertionSpec to convert from " + srcType +" to " + tgtType );
		
		BeanConvertionSpec spec = null;
		
		// look first for an exact match into `beanSpecs'
		Map m = (Map) beanSpecs.get( srcType );
		if (m!=null) {
			spec = (BeanConvertionSpec) m.get( tgtType );
		}
		
		// BeanConvertionSpec found return it
		if ( spec != null ) {
			return spec;
		}
		
		// BeanConvertionSpec not found. look recursively through src baseclass
		// hiararchy for a BeanConvertionSpec
		Class superClass = src.getSuperclass();
		if ( superClass != null ) {
			log.debug( "beanConvertionSpec not found. searching for the superclass: " + superClass.getName() );
			return getBeanConvSpec( superClass, tgt );
		} 
		log.debug( "beanConvertionSpec not found for any type in the src class hierarchy" );
		return null;
	}
	
	
	/**
	 * @return a list of <code>ConvertionMapping</code> obects
	 */
	public List getConvertionMappings() {
		// Builds a new list on each call, with one mapping per registered pair. It is empty when
		// no specs exist.
		List list = new ArrayList();
		Iterator srcIter = beanSpecs.keySet().iterator();
		while (srcIter.hasNext()) {
			String srcType = (String) srcIter.next();
			Map m = (Map) beanSpecs.get( srcType );
			Iterator tgtIter = m.keySet().iterator();
			while (tgtIter.hasNext()) {
				String tgtType = (String) tgtIter.next();
				list.add( new ConvertionMapping( srcType, tgtType ) );
			}
		}
		return list;
	}
}
