/*
 * Translates configured type names into JDBC type codes and chooses default conversion targets
 * between Java and Oracle value classes. toOraType compares the exact, case-sensitive name against
 * a fixed list and returns a java.sql.Types constant, or an OracleTypes constant for Oracle-only
 * kinds such as ROWID, CURSOR, BFILE, FIXED_CHAR and PLSQL_INDEX_TABLE. getDefaultTargetType maps
 * a source class to the class its values convert to by default. Both are static and keep no state.
 */
package ar.com.zenremex.sam.ora;

import ar.com.zenremex.sam.TransactionRuntimeException;

import java.sql.Types;

import oracle.jdbc.OracleTypes;

public class OracleTypeHelper {

	/**
	 * Some names share a code: "NUMBER" and "NUMERIC" both give Types.NUMERIC, and "RAW" and
	 * "BINARY" both give Types.BINARY. Matching is exact, so toOraType("CURSOR") returns
	 * OracleTypes.CURSOR, while "cursor" or null matches no branch and falls through to the
	 * exception.
	 */
	public static int toOraType(String typeName) {
		if ("BIT".equals(typeName))
			return Types.BIT;
		else if ("TINYINT".equals(typeName))
			return Types.TINYINT;
		else if ("SMALLINT".equals(typeName))
			return Types.SMALLINT;
		else if ("INTEGER".equals(typeName))
			return Types.INTEGER;
		else if ("BIGINT".equals(typeName))
			return Types.BIGINT;
		else if ("FLOAT".equals(typeName))
			return Types.FLOAT;
		else if ("REAL".equals(typeName))
			return Types.REAL;
		else if ("DOUBLE".equals(typeName))
			return Types.DOUBLE;
		else if ("NUMERIC".equals(typeName))
			return Types.NUMERIC;
		else if ("DECIMAL".equals(typeName))
			return Types.DECIMAL;
		else if ("CHAR".equals(typeName))
			return Types.CHAR;
		else if ("VARCHAR".equals(typeName))
			return Types.VARCHAR;
		else if ("LONGVARCHAR".equals(typeName))
			return Types.LONGVARCHAR;
		else if ("DATE".equals(typeName))
			return Types.DATE;
		else if ("TIME".equals(typeName))
			return Types.TIME;
		else if ("TIMESTAMP".equals(typeName))
			return Types.TIMESTAMP;
		else if ("BINARY".equals(typeName))
			return Types.BINARY;
		else if ("VARBINARY".equals(typeName))
			return Types.VARBINARY;
		else if ("LONGVARBINARY".equals(typeName))
			return Types.LONGVARBINARY;
		else if ("ROWID".equals(typeName))
			return OracleTypes.ROWID;
		else if ("CURSOR".equals(typeName))
			return OracleTypes.CURSOR;
		else if ("BLOB".equals(typeName))
			return Types.BLOB;
		else if ("CLOB".equals(typeName))
			return Types.CLOB;
		else if ("BFILE".equals(typeName))
			return OracleTypes.BFILE;
		else if ("STRUCT".equals(typeName))
			return Types.STRUCT;
		else if ("ARRAY".equals(typeName))
			return Types.ARRAY;
		else if ("REF".equals(typeName))
			return Types.REF;
		else if ("NULL".equals(typeName))
			return Types.NULL;
		else if ("NUMBER".equals(typeName))
			return Types.NUMERIC;
		else if ("RAW".equals(typeName))
			return Types.BINARY;
		else if ("OTHER".equals(typeName))
			return Types.OTHER;
		else if ("FIXED_CHAR".equals(typeName))
			return OracleTypes.FIXED_CHAR;
		else if("PLSQL_INDEX_TABLE".equals(typeName))
			return OracleTypes.PLSQL_INDEX_TABLE;

		throw new IllegalArgumentException("Unknown Oracle type: " + typeName);
	}


	/**
	 * Classes are compared with ==, so subclasses do not match: java.sql.Timestamp extends
	 * java.util.Date, yet it matches none of these branches and reaches the array and collection
	 * checks, where it throws. All numeric wrappers and Boolean map to NUMBER, and NUMBER maps
	 * back to BigDecimal.
	 */
	protected static Class getDefaultTargetType(Class src){
		if(src == String.class){
			return oracle.sql.CHAR.class;
		}else if(src == oracle.sql.CHAR.class){
			return String.class;
		}
		else if(src == Integer.class){
			return oracle.sql.NUMBER.class;
		}else if(src == Long.class){
			return oracle.sql.NUMBER.class;
		}else if(src == Float.class){
			return oracle.sql.NUMBER.class;
		}else if(src == Double.class){
			return oracle.sql.NUMBER.class;
		}else if(src == Boolean.class){
			return oracle.sql.NUMBER.class;
		}else if(src == java.math.BigInteger.class){
			return oracle.sql.NUMBER.class;
		}else if(src == java.math.BigDecimal.class){
			return oracle.sql.NUMBER.class;
		}else if(src == oracle.sql.NUMBER.class){
			return java.math.BigDecimal.class;
		}
		else if(src == java.util.Date.class){
			return oracle.sql.DATE.class;
		}else if(src == java.sql.Date.class){
			return oracle.sql.DATE.class;
		}
		else if(src == oracle.sql.DATE.class){
			return java.util.Date.class;
		}

		// Checked only after the exact matches; an array of any element type, or any Collection
		// implementation such as ArrayList, maps to ARRAY.
		if(src.isArray()){
			return oracle.sql.ARRAY.class;
		}else if(java.util.Collection.class.isAssignableFrom(src)){
			return oracle.sql.ARRAY.class;
		}else{
			// Unchecked, so callers need no throws clause.
			throw new TransactionRuntimeException("There is no default converter for the type: " + src.getName());
		}
	}
}
