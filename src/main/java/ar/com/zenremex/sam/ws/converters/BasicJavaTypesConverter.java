/*
 * Converts between String and the boxed numeric and Boolean types, and any other object to String,
 * for the converter framework it extends. convert dispatches on the runtime class of the input: an
 * exact type match is returned as is, numbers and Booleans only become Strings, Strings are parsed
 * into the requested type, and anything else only becomes a String. getConvertionMappings lists
 * the numeric and boolean pairs as class names.
 */
package ar.com.zenremex.sam.ws.converters;

import ar.com.zenremex.sam.converter.AbstractConverter;
import ar.com.zenremex.sam.converter.ConvertionException;
import ar.com.zenremex.sam.converter.ConvertionMapping;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class BasicJavaTypesConverter extends AbstractConverter {

	/**
	 * outType is matched by identity against Class objects. A null obj throws NullPointerException
	 * at the first getClass call. Unsupported pairs outside the String branch raise unchecked
	 * IllegalArgumentException, while parse failures come out as ConvertionException.
	 */
	public Object convert(Class outType, Object obj, Object param) throws ConvertionException {
		
		// Only an exact class match short-circuits: an Integer requested as int.class reaches the
		// next branch and is rejected there.
		if (obj.getClass() == outType) {
			return obj;
		}

		else if (obj instanceof Integer || obj instanceof Long || obj instanceof BigInteger
		 ||  obj instanceof Double ||  obj instanceof Float ||  obj instanceof BigDecimal
		 ||  obj instanceof Boolean) {
			
			if (outType == String.class) {
				return obj.toString();
			} else {
				throw new IllegalArgumentException("Cannot convert " + obj.getClass().getName() + " to: " + outType);
			}

		} 

		else if (obj instanceof String) {
			// Each wrapper's String constructor does the parsing, so "12abc" throws
			// NumberFormatException, and "3000000000" overflows Integer the same way while Long
			// accepts it. Primitive targets still return boxed objects.
			try {
				if( outType == Integer.class ){ return new Integer((String)obj); }
				// Mandar a int, devuelve igual un INTEGER
				if( outType == int.class) return new Integer((String)obj);
				
				if( outType == Long.class ){ return new Long((String)obj); }
				// Mandar a long, devuelve igual un LONG
				if( outType == long.class) return new Long((String)obj);
				
				if( outType == BigInteger.class ){ return new BigInteger((String)obj); }

				if( outType == Float.class ){ return new Float((String)obj); }
				// Mandar a float, devuelve igual un FLOAT
				if( outType == float.class) return new Float((String)obj);
				
				if( outType == Double.class ){ return new Double((String)obj); }
				// Mandar a double, devuelve igual un DOUBLE
				if( outType == double.class) return new Double((String)obj);
				
				if( outType == BigDecimal.class ){ return new BigDecimal((String)obj); }
				
				// Boolean parsing never fails: only "true" in any letter case gives true; "yes",
				// "1" or "" give false.
				if( outType == Boolean.class ){ return new Boolean((String)obj); }
				// Mandar a boolean, devuelve igual un BOOLEAN
				if( outType == boolean.class) return new Boolean((String)obj);
				
				else {
					// Caught by the catch below, so the caller receives it wrapped under the
					// "Error while converting" message.
					throw new ConvertionException("Cannot convert " + obj.getClass().getName() + " to: " + outType);
				}
					
			} catch (Exception ex) {
				throw new ConvertionException("Error while converting: " + obj, ex);
			}
		}
		else {
			// Cualquier otro tipo solo se convierte a String
			if (outType == String.class) {
				try {
					return String.valueOf(obj);
				} catch (Exception ex) {
					throw new ConvertionException("Error while converting: " + obj, ex);
				}
			} else {
				throw new IllegalArgumentException("This converter cannot perform a convertion from "+obj.getClass().getName()+" to "+outType.getName());
			}
		}
	}

	/**
	 * Builds a new list on each call holding 24 class-name pairs: the twelve boxed and primitive
	 * numeric and boolean types (int.class.getName() is "int") to String, and String back to each.
	 * The same-type shortcut and the any-object-to-String path of convert are not listed.
	 */
	public List getConvertionMappings() {
		List mappings = new ArrayList();

		// INTEGER -> String
		mappings.add(new ConvertionMapping(Integer.class.getName(), String.class.getName()));
	    
		// int -> String
		mappings.add(new ConvertionMapping(int.class.getName(), String.class.getName()));

		// LONG -> String
		mappings.add(new ConvertionMapping(Long.class.getName(), String.class.getName()));
		
		// long -> String
		mappings.add(new ConvertionMapping(long.class.getName(), String.class.getName()));
		
		// BIG_INTEGER -> String
		mappings.add(new ConvertionMapping(BigInteger.class.getName(), String.class.getName()));

		// DOUBLE -> String
		mappings.add(new ConvertionMapping(Double.class.getName(), String.class.getName()));
		
		// double -> String
		mappings.add(new ConvertionMapping(double.class.getName(), String.class.getName()));

		// FLOAT -> String
		mappings.add(new ConvertionMapping(Float.class.getName(), String.class.getName()));
		
		// float -> String
		mappings.add(new ConvertionMapping(float.class.getName(), String.class.getName()));
		
		// BIG_DECIMAL -> String
		mappings.add(new ConvertionMapping(BigDecimal.class.getName(), String.class.getName()));
		
		// BOOLEAN -> String
		mappings.add(new ConvertionMapping(Boolean.class.getName(), String.class.getName()));
		
		// boolean -> String
		mappings.add(new ConvertionMapping(boolean.class.getName(), String.class.getName()));
		
		// String -> INTEGER
		mappings.add(new ConvertionMapping(String.class.getName(), Integer.class.getName()));

		// String -> int
		mappings.add(new ConvertionMapping(String.class.getName(), int.class.getName()));
		
		// String -> LONG
		mappings.add(new ConvertionMapping(String.class.getName(), Long.class.getName()));

		// String -> long
		mappings.add(new ConvertionMapping(String.class.getName(), long.class.getName()));
		
		// String -> BIG_INTEGER
		mappings.add(new ConvertionMapping(String.class.getName(), BigInteger.class.getName()));

		// String -> DOUBLE
		mappings.add(new ConvertionMapping(String.class.getName(), Double.class.getName()));

		// String -> double
		mappings.add(new ConvertionMapping(String.class.getName(), double.class.getName()));
		
		// String -> FLOAT
		mappings.add(new ConvertionMapping(String.class.getName(), Float.class.getName()));

		// String -> float
		mappings.add(new ConvertionMapping(String.class.getName(), float.class.getName()));
		
		// String -> BIG_DECIMAL
		mappings.add(new ConvertionMapping(String.class.getName(), BigDecimal.class.getName()));

		// String -> BOOLEAN
		mappings.add(new ConvertionMapping(String.class.getName(), Boolean.class.getName()));

		// String -> boolean
		mappings.add(new ConvertionMapping(String.class.getName(), boolean.class.getName()));
		
		return mappings;
	}
}
