package ar.com.zenremex.sam.ora.converters;

import ar.com.zenremex.sam.converter.AbstractConverter;
import ar.com.zenremex.sam.converter.ConvertionException;
import ar.com.zenremex.sam.converter.ConvertionMapping;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.NUMBER;

/**
 * Converter to transform values from and into Oracle (oracle.sql.NUMBER) values.
 */
public class NUMBERConverter extends AbstractConverter {

	/**
	 * Converts the value from one type to another.
	 * 
	 * @param type the destination type.
	 * @param value the value to convert.
	 * @param options adittional options (ignored).
	 * @return the converted value.
	 */
	public Object convert(Class type, Object value, Object options) throws ConvertionException {
		// Already of the requested type
		if (value.getClass() == type) { return value; }
		// Check for empty String
		if ((value instanceof String) && ((String) value).length() == 0) {
			// Only the empty string is replaced, so "" becomes NUMBER zero instead of failing.
			// This runs after the exact-type check, so asking for String still returns ""
			// unchanged.
			value = "0";
		}
		if (value instanceof NUMBER) {
			// From oracle
			NUMBER oNumber = (NUMBER) value;
			// SQLException from any NUMBER getter is wrapped in ConvertionException carrying the
			// source value's text.
			try {
				// Check for Integers
				// Identity comparison means a primitive target like int.class never equals the
				// Integer class. Primitive targets therefore fall through every check to the
				// ConvertionException at the end.
				if (type == Integer.class) {
					return new Integer(oNumber.intValue());
				}
				// Check for Long
				if (type == Long.class) {
					return new Long(oNumber.longValue());
				}
				// Check for Float
				if (type == Float.class) {
					return new Float(oNumber.floatValue());
				}
				// Check for Double
				if (type == Double.class) {
					return new Double(oNumber.doubleValue());
				}
				// Check for BigInteger
				if (type == BigInteger.class) {
					return oNumber.bigIntegerValue();
				}
				// Check for BigDecimal
				if (type == BigDecimal.class) {
					return oNumber.bigDecimalValue();
				}
				// Check for String
				if (type == String.class) {
					return oNumber.stringValue();
				}
				// Check for Boolean
				if (type == Boolean.class) {
					return new Boolean(oNumber.booleanValue());
				}
				// This is thrown inside the try but is not an SQLException, so it passes through
				// unchanged. Unlike the DATE converter, an unsupported target here is checked
				// rather than an IllegalArgumentException.
				throw new ConvertionException("Cannot convert NUMBER to: ".concat(String.valueOf(type)));
			} catch (SQLException sExc) {
				throw new ConvertionException("Error while converting: ".concat(String.valueOf(value)),sExc);
			}
		}
		else {
			// To oracle
			// For any non-NUMBER source the target must be exactly oracle.sql.NUMBER. Any other
			// target throws the unchecked IllegalArgumentException instead.
			if (type != NUMBER.class) {
				throw new IllegalArgumentException("This converter cannot convert "
					.concat(value.getClass().getName())
					.concat(" to ")
					.concat(type.getName())
				);
			}
			try {
				// The source object, including the "0" substituted for an empty string, is passed
				// directly to the NUMBER constructor.
				return new NUMBER(value);
			} catch (Exception exc) {
				// Any exception from the constructor, checked or unchecked, becomes
				// ConvertionException with the value's text.
				throw new ConvertionException("Error while converting: ".concat(String.valueOf(value)),exc);
			}
		}
	}

	/**
	 * Gets this object Convertion Mappings.
	 * 
	 * @return the convertion mappings.
	 */
	public List getConvertionMappings() {
		// A new list is built on each call. It lists NUMBER to each of the eight outbound target
		// types handled above, then the single Object to NUMBER entry for the inbound branch.
		List list = new ArrayList();
		list.add(new ConvertionMapping(NUMBER.class.getName(), Integer.class.getName()));
		list.add(new ConvertionMapping(NUMBER.class.getName(), Long.class.getName()));
		list.add(new ConvertionMapping(NUMBER.class.getName(), Float.class.getName()));
		list.add(new ConvertionMapping(NUMBER.class.getName(), Double.class.getName()));
		list.add(new ConvertionMapping(NUMBER.class.getName(), BigInteger.class.getName()));
		list.add(new ConvertionMapping(NUMBER.class.getName(), BigDecimal.class.getName()));
		list.add(new ConvertionMapping(NUMBER.class.getName(), String.class.getName()));
		list.add(new ConvertionMapping(NUMBER.class.getName(), Boolean.class.getName()));
		list.add(new ConvertionMapping(Object.class.getName(), NUMBER.class.getName()));
		return list;
	}
}
