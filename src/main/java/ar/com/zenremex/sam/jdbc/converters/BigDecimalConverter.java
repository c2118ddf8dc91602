/*
 * Converts values to and from BigDecimal: convert turns a BigDecimal into Integer, Long, Float,
 * Double, BigInteger or String, and turns any other value into a BigDecimal by parsing its string
 * form, while getConvertionMappings lists the same source and target pairs.
 */
package ar.com.zenremex.sam.jdbc.converters;

import ar.com.zenremex.sam.converter.AbstractConverter;
import ar.com.zenremex.sam.converter.ConvertionException;
import ar.com.zenremex.sam.converter.ConvertionMapping;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts a BigDecimal to Integer, Long, Float, Double, BigInteger or String,
 * and any other object to a BigDecimal.
 */
public class BigDecimalConverter extends AbstractConverter {

	/**
	 * value must be non-null, since its class is read first; a value already of the target class
	 * is returned unchanged.
	 */
	public Object convert(Class type, Object value, Object aux) throws ConvertionException {
		Object ret = null;
		if (value.getClass() == type) {
			return value;
		}
		// An empty string becomes "0", so converting "" to BigDecimal yields zero.
		if ((value instanceof String) && (((String) value).length() == 0)) {
			value = "0";
		}
		if (value instanceof BigDecimal) {
			BigDecimal number = (BigDecimal) value;
			try {
				// Narrowing drops the fraction, so 12.75 becomes Integer 12, and values too large
				// for int or long wrap around.
				if (type == Integer.class)
					ret = new Integer(number.intValue());
				else if (type == Long.class)
					ret = new Long(number.longValue());
				else if (type == Float.class)
					ret = new Float(number.floatValue());
				else if (type == Double.class)
					ret = new Double(number.doubleValue());
				else if (type == java.math.BigInteger.class) 
					ret = number.toBigInteger();
				else if (type == String.class) 
					ret = number.toString();
				else 
					throw new ConvertionException("Cannot convert BigDecimal to: " + type);
			} catch (Exception ex) {
				// The unsupported-target ConvertionException thrown inside the try is also caught
				// here and wrapped with this message.
				throw new ConvertionException("Error while converting: " +  value, ex);
			}
		} else {
			// Non-BigDecimal input can only target BigDecimal; other targets raise
			// IllegalArgumentException, not ConvertionException.
			if (type != BigDecimal.class)
				throw new IllegalArgumentException("This converter cannot convert " + value.getClass().getName() + " to " + type.getName());
			try {
				// Parses the string form, so Integer 5 gives "5" and then 5.
				ret = new BigDecimal(value.toString());
			} catch (Exception ex) {
				throw new ConvertionException("Error while converting: " +  value, ex);
			}
		}
		return ret;
	}

	public List getConvertionMappings() {
		List list = new ArrayList();
		list.add(new ConvertionMapping(BigDecimal.class.getName(), String.class.getName()));
		list.add(new ConvertionMapping(BigDecimal.class.getName(), Integer.class.getName()));
		list.add(new ConvertionMapping(BigDecimal.class.getName(), Long.class.getName()));
		list.add(new ConvertionMapping(BigDecimal.class.getName(), Float.class.getName()));
		list.add(new ConvertionMapping(BigDecimal.class.getName(), Double.class.getName()));
		list.add(new ConvertionMapping(BigDecimal.class.getName(), java.math.BigInteger.class.getName()));
		// The Object source stands for every non-BigDecimal input handled by the else branch of
		// convert.
		list.add(new ConvertionMapping(Object.class.getName(), BigDecimal.class.getName()));
		return list;
	}
}
