package ar.com.zenremex.sam.ora.converters;

import ar.com.zenremex.sam.converter.AbstractConverter;
import ar.com.zenremex.sam.converter.ConvertionException;
import ar.com.zenremex.sam.converter.ConvertionMapping;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.NUMBER;

/**
 * Converter to transform values from and into Oracle (oracle.sql.NUMBER) values.
 */
public class NUMBERConverter extends AbstractConverter {

	/** Integer type cache. */
	static Class integerClassCache;
	/** Long type cache. */
	static Class longClassCache;
	/** Float type cache. */
	static Class floatClassCache;
	/** Double type cache. */
	static Class doubleClassCache;
	/** BigInteger type cache. */
	static Class bigIntegerClassCache;
	/** BigDecimal type cache. */
	static Class bigDecimalClassCache;
	/** String type cache. */
	static Class stringClassCache;
	/** Boolean type cache. */
	static Class booleanClassCache;
	/** Oracle Number type cache. */
	static Class oracleNumberClassCache;
	/** Object type cache. */
	static Class objectClassCache;
	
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
				if (integerClassCache == null) {
					try { integerClassCache = Class.forName("java.lang.Integer"); }
					catch (ClassNotFoundException cnFExc) {
						throw new NoClassDefFoundError(cnFExc.getMessage());
					}
				}
				// Identity comparison means a primitive target like int.class never equals the
				// Integer class. Primitive targets therefore fall through every check to the
				// ConvertionException at the end.
				if (type == integerClassCache) {
					return new Integer(oNumber.intValue());
				}
				// Check for Long
				if (longClassCache == null) {
					try { longClassCache = Class.forName("java.lang.Long"); }
					catch (ClassNotFoundException cnFExc) {
						throw new NoClassDefFoundError(cnFExc.getMessage());
					}
				}
				if (type == longClassCache) {
					return new Long(oNumber.longValue());
				}
				// Check for Float
				if (floatClassCache == null) {
					try { floatClassCache = Class.forName("java.lang.Float"); }
					catch (ClassNotFoundException cnFExc) {
						throw new NoClassDefFoundError(cnFExc.getMessage());
					}
				}
				if (type == floatClassCache) {
					return new Float(oNumber.floatValue());
				}
				// Check for Double
				if (doubleClassCache == null) {
					try { doubleClassCache = Class.forName("java.lang.Double"); }
					catch (ClassNotFoundException cnFExc) {
						throw new NoClassDefFoundError(cnFExc.getMessage());
					}
				}
				if (type == doubleClassCache) {
					return new Double(oNumber.doubleValue());
				}
				// Check for BigInteger
				if (bigIntegerClassCache == null) {
					try { bigIntegerClassCache = Class.forName("java.math.BigInteger"); }
					catch (ClassNotFoundException cnFExc) {
						throw new NoClassDefFoundError(cnFExc.getMessage());
					}
				}
				if (type == bigIntegerClassCache) {
					return oNumber.bigIntegerValue();
				}
				// Check for BigDecimal
				if (bigDecimalClassCache == null) {
					try { bigDecimalClassCache = Class.forName("java.math.BigDecimal"); }
					catch (ClassNotFoundException cnFExc) {
						throw new NoClassDefFoundError(cnFExc.getMessage());
					}
				}
				if (type == bigDecimalClassCache) {
					return oNumber.bigDecimalValue();
				}
				// Check for String
				if (stringClassCache == null) {
					try { stringClassCache = Class.forName("java.lang.String"); }
					catch (ClassNotFoundException cnFExc) {
						throw new NoClassDefFoundError(cnFExc.getMessage());
					}
				}
				if (type == stringClassCache) {
					return oNumber.stringValue();
				}
				// Check for Boolean
				if (booleanClassCache == null) {
					try { booleanClassCache = Class.forName("java.lang.Boolean"); }
					catch (ClassNotFoundException cnFExc) {
						throw new NoClassDefFoundError(cnFExc.getMessage());
					}
				}
				if (type == booleanClassCache) {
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
			if (oracleNumberClassCache == null) {
				try { oracleNumberClassCache = Class.forName("oracle.sql.NUMBER"); }
				catch (ClassNotFoundException cnFExc) {
					throw new NoClassDefFoundError(cnFExc.getMessage());
				}
			}
			// For any non-NUMBER source the target must be exactly oracle.sql.NUMBER. Any other
			// target throws the unchecked IllegalArgumentException instead.
			if (type != oracleNumberClassCache) {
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
		try {
			list.add(new ConvertionMapping(
				(oracleNumberClassCache == null ?	oracleNumberClassCache = Class.forName("oracle.sql.NUMBER") : oracleNumberClassCache).getName(),
				(integerClassCache == null ? integerClassCache = Class.forName("java.lang.Integer") : integerClassCache).getName() )
			);
			list.add(new ConvertionMapping(
				(oracleNumberClassCache == null ?	oracleNumberClassCache = Class.forName("oracle.sql.NUMBER") : oracleNumberClassCache).getName(),
				(longClassCache == null ? longClassCache = Class.forName("java.lang.Long") : longClassCache).getName() )
			);
			list.add(new ConvertionMapping(
				(oracleNumberClassCache == null ?	oracleNumberClassCache = Class.forName("oracle.sql.NUMBER") : oracleNumberClassCache).getName(),
				(floatClassCache == null ? floatClassCache = Class.forName("java.lang.Float") : floatClassCache).getName() )
			);
			list.add(new ConvertionMapping(
				(oracleNumberClassCache == null ?	oracleNumberClassCache = Class.forName("oracle.sql.NUMBER") : oracleNumberClassCache).getName(),
				(doubleClassCache == null ? doubleClassCache = Class.forName("java.lang.Double") : doubleClassCache).getName() )
			);
			list.add(new ConvertionMapping(
				(oracleNumberClassCache == null ?	oracleNumberClassCache = Class.forName("oracle.sql.NUMBER") : oracleNumberClassCache).getName(),
				(bigIntegerClassCache == null ? bigIntegerClassCache = Class.forName("java.math.BigInteger") : bigIntegerClassCache).getName() )
			);
			list.add(new ConvertionMapping(
				(oracleNumberClassCache == null ?	oracleNumberClassCache = Class.forName("oracle.sql.NUMBER") : oracleNumberClassCache).getName(),
				(bigDecimalClassCache == null ? bigDecimalClassCache = Class.forName("java.math.BigDecimal") : bigDecimalClassCache).getName() )
			);
			list.add(new ConvertionMapping(
				(oracleNumberClassCache == null ?	oracleNumberClassCache = Class.forName("oracle.sql.NUMBER") : oracleNumberClassCache).getName(),
				(stringClassCache == null ? stringClassCache = Class.forName("java.lang.String") : stringClassCache).getName() )
			);
			list.add(new ConvertionMapping(
				(oracleNumberClassCache == null ?	oracleNumberClassCache = Class.forName("oracle.sql.NUMBER") : oracleNumberClassCache).getName(),
				(booleanClassCache == null ? booleanClassCache = Class.forName("java.lang.Boolean") : booleanClassCache).getName() )
			);
			list.add(new ConvertionMapping(
				(objectClassCache == null ? objectClassCache = Class.forName("java.lang.Object") : objectClassCache).getName(),
				(oracleNumberClassCache == null ?	oracleNumberClassCache = Class.forName("oracle.sql.NUMBER") : oracleNumberClassCache).getName() )
			);
		} catch (ClassNotFoundException cnFExc) {
			// Only a missing class can make building the mappings fail, and it is rethrown as
			// NoClassDefFoundError.
			throw new NoClassDefFoundError(cnFExc.getMessage());
		}
		return list;
	}
}
