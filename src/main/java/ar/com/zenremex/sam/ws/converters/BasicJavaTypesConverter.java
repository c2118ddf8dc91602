package ar.com.zenremex.sam.ws.converters;

import ar.com.zenremex.sam.converter.AbstractConverter;
import ar.com.zenremex.sam.converter.ConvertionException;
import ar.com.zenremex.sam.converter.ConvertionMapping;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts the basic numeric and boolean types to String and back. Any other object can only
 * become a String.
 */
public class BasicJavaTypesConverter extends AbstractConverter {

	/**
	 * obj must not be null, since its class is read first and that throws NullPointerException.
	 * param is not used. An unsupported pair from a non-String source throws
	 * IllegalArgumentException; any failure starting from a String throws ConvertionException.
	 */
	public Object convert(Class outType, Object obj, Object param) throws ConvertionException {
		
		// This is exact class equality, not assignability. A wrapper never equals a primitive
		// target, so an Integer asked for int.class falls through to the next branch and is
		// rejected.
		if (obj.getClass() == outType) {
			return obj;
		}

		else if (obj instanceof Integer || obj instanceof Long || obj instanceof BigInteger
		 ||  obj instanceof Double ||  obj instanceof Float ||  obj instanceof BigDecimal
		 ||  obj instanceof Boolean) {
			
			// Class objects are resolved once and cached in the static fields. The checked
			// ClassNotFoundException is rethrown as an error because these core classes are always
			// on the platform.
			if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
			// Only String is a valid target here. An Integer 5 asked for Long throws instead of
			// widening.
			if (outType == stringClass) {
				return obj.toString();
			} else {
				throw new IllegalArgumentException("Cannot convert " + obj.getClass().getName() + " to: " + outType);
			}

		} 

		else if (obj instanceof String) {
			// Everything thrown inside is rewrapped by the catch below, including
			// NumberFormatException and the ConvertionException for an unsupported target. Callers
			// therefore always see the "Error while converting" message, with the original
			// exception as cause.
			try {
				if(integerClass==null){ try{integerClass = Class.forName("java.lang.Integer");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
				// Integer and Long parsing reject decimals and surrounding spaces, so "12.5" and "
				// 12" fail. "2147483648" fails for Integer but parses as Long.
				if( outType == integerClass ){ return new Integer((String)obj); }
				// Mandar a int, devuelve igual un INTEGER
				if( outType == int.class) return new Integer((String)obj);
				
				if(longClass==null){ try{longClass = Class.forName("java.lang.Long");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
				if( outType == longClass ){ return new Long((String)obj); }
				// Mandar a long, devuelve igual un LONG
				if( outType == long.class) return new Long((String)obj);
				
				if(bigIntegerClass==null){ try{bigIntegerClass = Class.forName("java.math.BigInteger");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
				// BigInteger rejects exponent notation such as "1e3".
				if( outType == bigIntegerClass ){ return new BigInteger((String)obj); }

				if(floatClass==null){ try{floatClass = Class.forName("java.lang.Float");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
				// Float and Double accept exponent notation and trim spaces. Out-of-range values
				// do not fail: "1e40" as Float yields Infinity.
				if( outType == floatClass ){ return new Float((String)obj); }
				// Mandar a float, devuelve igual un FLOAT
				if( outType == float.class) return new Float((String)obj);
				
				if(doubleClass==null){ try{doubleClass = Class.forName("java.lang.Double");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
				if( outType == doubleClass ){ return new Double((String)obj); }
				// Mandar a double, devuelve igual un DOUBLE
				if( outType == double.class) return new Double((String)obj);
				
				if(bigDecimalClass==null){ try{bigDecimalClass = Class.forName("java.math.BigDecimal");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
				// "1e3" parses to 1E+3, and "1.50" keeps its scale of 2.
				if( outType == bigDecimalClass ){ return new BigDecimal((String)obj); }
				
				if(booleanClass==null){ try{booleanClass = Class.forName("java.lang.Boolean");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
				// Never fails: "true" in any letter case gives true, and every other text, such as
				// "yes" or "1", gives false.
				if( outType == booleanClass ){ return new Boolean((String)obj); }
				// Mandar a boolean, devuelve igual un BOOLEAN
				if( outType == boolean.class) return new Boolean((String)obj);
				
				else {
					throw new ConvertionException("Cannot convert " + obj.getClass().getName() + " to: " + outType);
				}
					
			} catch (Exception ex) {
				throw new ConvertionException("Error while converting: " + obj, ex);
			}
		}
		else {
			// Cualquier otro tipo solo se convierte a String
			if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
			if (outType == stringClass) {
				try {
					// For example, a java.util.Date becomes its toString() text.
					return String.valueOf(obj);
				} catch (Exception ex) {
					throw new ConvertionException("Error while converting: " + obj, ex);
				}
			} else {
				// Non-String targets for these objects are rejected with IllegalArgumentException,
				// not ConvertionException.
				throw new IllegalArgumentException("This converter cannot perform a convertion from "+obj.getClass().getName()+" to "+outType.getName());
			}
		}
	}

	/**
	 * Builds a new list on each call with 24 pairs. Integer, Long, BigInteger, Double, Float,
	 * BigDecimal, Boolean and the primitives int, long, double, float and boolean each map to
	 * String, and String maps back to each. Primitive sources are named "int" and so on, though
	 * convert only ever receives boxed values. The any-object-to-String case that convert handles
	 * is not declared here.
	 */
	public List getConvertionMappings() {
		List mappings = new ArrayList();

		// INTEGER -> String
		if(integerClass==null){ try{integerClass = Class.forName("java.lang.Integer");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(integerClass.getName(), stringClass.getName()));
	    
		// int -> String
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(int.class.getName(), stringClass.getName()));

		// LONG -> String
		if(longClass==null){ try{longClass = Class.forName("java.lang.Long");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(longClass.getName(), stringClass.getName()));
		
		// long -> String
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(long.class.getName(), stringClass.getName()));
		
		// BIG_INTEGER -> String
		if(bigIntegerClass==null){ try{bigIntegerClass = Class.forName("java.math.BigInteger");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(bigIntegerClass.getName(), stringClass.getName()));

		// DOUBLE -> String
		if(doubleClass==null){ try{doubleClass = Class.forName("java.lang.Double");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(doubleClass.getName(), stringClass.getName()));
		
		// double -> String
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(double.class.getName(), stringClass.getName()));

		// FLOAT -> String
		if(floatClass==null){ try{floatClass = Class.forName("java.lang.Float");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(floatClass.getName(), stringClass.getName()));
		
		// float -> String
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(float.class.getName(), stringClass.getName()));
		
		// BIG_DECIMAL -> String
		if(bigDecimalClass==null){ try{bigDecimalClass = Class.forName("java.math.BigDecimal");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(bigDecimalClass.getName(), stringClass.getName()));
		
		// BOOLEAN -> String
		if(booleanClass==null){ try{booleanClass = Class.forName("java.lang.Boolean");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(booleanClass.getName(), stringClass.getName()));
		
		// boolean -> String
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(boolean.class.getName(), stringClass.getName()));
		
		// String -> INTEGER
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		if(integerClass==null){ try{integerClass = Class.forName("java.lang.Integer");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(stringClass.getName(), integerClass.getName()));

		// String -> int
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(stringClass.getName(), int.class.getName()));
		
		// String -> LONG
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		if(longClass==null){ try{longClass = Class.forName("java.lang.Long");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(stringClass.getName(), longClass.getName()));

		// String -> long
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(stringClass.getName(), long.class.getName()));
		
		// String -> BIG_INTEGER
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		if(bigIntegerClass==null){ try{bigIntegerClass = Class.forName("java.math.BigInteger");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(stringClass.getName(), bigIntegerClass.getName()));

		// String -> DOUBLE
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		if(doubleClass==null){ try{doubleClass = Class.forName("java.lang.Double");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(stringClass.getName(), doubleClass.getName()));

		// String -> double
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(stringClass.getName(), double.class.getName()));
		
		// String -> FLOAT
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		if(floatClass==null){ try{floatClass = Class.forName("java.lang.Float");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(stringClass.getName(), floatClass.getName()));

		// String -> float
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(stringClass.getName(), float.class.getName()));
		
		// String -> BIG_DECIMAL
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		if(bigDecimalClass==null){ try{bigDecimalClass = Class.forName("java.math.BigDecimal");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(stringClass.getName(), bigDecimalClass.getName()));

		// String -> BOOLEAN
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		if(booleanClass==null){ try{booleanClass = Class.forName("java.lang.Boolean");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(stringClass.getName(), booleanClass.getName()));

		// String -> boolean
		if(stringClass==null){ try{stringClass = Class.forName("java.lang.String");}catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }
		mappings.add(new ConvertionMapping(stringClass.getName(), boolean.class.getName()));
		
		return mappings;
	}
	
	/**
	 * Lazily filled caches shared by every instance, null until the first call that needs them.
	 * Assignment is unsynchronized, but concurrent first calls store the same Class object.
	 */
	static Class stringClass;
	static Class integerClass;
	static Class longClass;
	static Class bigIntegerClass;
	static Class floatClass;
	static Class doubleClass;
	static Class bigDecimalClass;
	static Class booleanClass;

}
