package ar.com.zenremex.sam.ora.converters;

import ar.com.zenremex.sam.converter.AbstractConverter;
import ar.com.zenremex.sam.converter.ConvertionException;
import ar.com.zenremex.sam.converter.ConvertionMapping;

import java.util.ArrayList;
import java.util.List;

import oracle.sql.DATE;

/**
 * Converter to transform values from and into Oracle (oracle.sql.DATE) values.
 */
public class DATEConverter extends AbstractConverter {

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

		// The only precondition is a non-null value, since getClass() is called on it first. An
		// exact class match returns the value unchanged. Otherwise an oracle.sql.DATE source is
		// converted out, and any other source is converted into DATE.
		if (value instanceof DATE) {
			// From oracle
			DATE oDate = (DATE) value;
			// Check for Strings
			if (type == String.class) {
				// Surrounding whitespace from the DATE text is removed before returning.
				return oDate.stringValue().trim();
			}
			// Check for SQLDate
			// Targets are compared by identity, so a subclass such as java.sql.Timestamp does not
			// match here and ends at the IllegalArgumentException below.
			if (type == java.sql.Date.class) {
				return ((DATE) value).dateValue();
			}
			// Check for UtilDate
			if (type == java.util.Date.class) {
				// This goes through timestampValue so the time of day is kept, and the result is a
				// plain java.util.Date rather than a java.sql subclass.
				return new java.util.Date(((DATE) value).timestampValue().getTime());
			}
			// Unlike the conversion into DATE, an unsupported target here is an unchecked
			// IllegalArgumentException.
			throw new IllegalArgumentException("Cannot convert DATE to: ".concat(String.valueOf(type)));
		}
		else {
			// To oracle
			// For any non-DATE source the target must be exactly oracle.sql.DATE.
			if (type != DATE.class) {
				throw new IllegalArgumentException("This converter cannot convert "
					.concat(value.getClass().getName())
					.concat(" to ")
					.concat(type.getName())
				);
			}
			// java.sql.Date must be tested before java.util.Date because it is a subclass and
			// would otherwise take the rewrapping branch.
			if (value instanceof java.sql.Date) {
				return new DATE((java.sql.Date) value);
			}
			else if (value instanceof java.util.Date) {
				java.util.Date uDate = (java.util.Date) value;
				// Timestamp and other java.util.Date subclasses are rewrapped through their
				// millisecond value.
				java.sql.Date date = new java.sql.Date(uDate.getTime());
				return new DATE(date);
			}
			else {
				// Any other source is converted from its String.valueOf text. Every failure,
				// checked or not, is wrapped in ConvertionException.
				try { return new DATE(String.valueOf(value),null); }
				catch (Exception exc) {
					throw new ConvertionException("Error while converting: ".concat(String.valueOf(value)),exc);
				}
			}
		}
	}

	/**
	 * Gets this object Convertion Mappings.
	 * 
	 * @return the convertion mappings.
	 */
	public List getConvertionMappings() {
		// A new list is built on each call. Its pairs mirror the branches of convert.
		List list = new ArrayList();
		list.add(new ConvertionMapping(DATE.class.getName(), String.class.getName()));
		list.add(new ConvertionMapping(DATE.class.getName(), java.sql.Date.class.getName()));
		list.add(new ConvertionMapping(java.sql.Date.class.getName(), DATE.class.getName()));
		// The Object entry stands for the String.valueOf fallback in convert.
		list.add(new ConvertionMapping(Object.class.getName(), DATE.class.getName()));
		list.add(new ConvertionMapping(java.util.Date.class.getName(), DATE.class.getName()));
		list.add(new ConvertionMapping(DATE.class.getName(), java.util.Date.class.getName()));
		list.add(new ConvertionMapping(java.util.Date.class.getName(), DATE.class.getName()));
		return list;
	}
}
