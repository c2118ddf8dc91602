/*
 * Translates between SQL type names, java.sql.Types codes and the Java classes used when binding
 * and reading parameters. toSqlType maps a name to a code and rejects unknown names, toSqlJavaType
 * maps a code to the Java class for its values and gives null where no class is set, and
 * getDefaultTargetType picks the class a value of a given class is converted to.
 */
package ar.com.zenremex.sam.jdbc;

import ar.com.zenremex.sam.TransactionRuntimeException;

import java.sql.Types;

public class SqlTypeHelper {

    /**
     * Matching is exact and case-sensitive, so "VARCHAR" gives Types.VARCHAR while "varchar",
     * "CURSOR" or null all reach the final throw.
     */
    public static int toSqlType(final String name) {
        if ("BIT".equals(name)) {
            return java.sql.Types.BIT;
        }
        if ("TINYINT".equals(name)) {
          return java.sql.Types.TINYINT;
        }
        if ("SMALLINT".equals(name)) {
          return java.sql.Types.SMALLINT;
        }
        if ("INTEGER".equals(name)) {
          return java.sql.Types.INTEGER;
        }
        if ("BIGINT".equals(name)) {
          return java.sql.Types.BIGINT;
        }
        if ("FLOAT".equals(name)) {
          return java.sql.Types.FLOAT;
        }
        if ("REAL".equals(name)) {
          return java.sql.Types.REAL;
        }
        if ("DOUBLE".equals(name)) {
          return java.sql.Types.DOUBLE;
        }
        if ("NUMERIC".equals(name)) {
          return java.sql.Types.NUMERIC;
        }
        if ("DECIMAL".equals(name)) {
          return java.sql.Types.DECIMAL;
        }
        if ("CHAR".equals(name)) {
          return java.sql.Types.CHAR;
        }
        if ("VARCHAR".equals(name)) {
          return java.sql.Types.VARCHAR;
        }
        if ("LONGVARCHAR".equals(name)) {
          return java.sql.Types.LONGVARCHAR;
        }
        if ("DATE".equals(name)) {
          return java.sql.Types.DATE;
        }
        if ("TIME".equals(name)) {
          return java.sql.Types.TIME;
        }
        if ("TIMESTAMP".equals(name)) {
          return java.sql.Types.TIMESTAMP;
        }
        if ("BINARY".equals(name)) {
          return java.sql.Types.BINARY;
        }
        if ("VARBINARY".equals(name)) {
          return java.sql.Types.VARBINARY;
        }
        if ("LONGVARBINARY".equals(name)) {
          return java.sql.Types.LONGVARBINARY;
        }
        if ("BLOB".equals(name)) {
          return java.sql.Types.BLOB;
        }
        if ("CLOB".equals(name)) {
          return java.sql.Types.CLOB;
        }
        if ("STRUCT".equals(name)) {
          return java.sql.Types.STRUCT;
        }
        if ("ARRAY".equals(name)) {
          return java.sql.Types.ARRAY;
        }
        if ("REF".equals(name)) {
          return java.sql.Types.REF;
        }
        if ("NULL".equals(name)) {
            return java.sql.Types.NULL;
        }
        if ("OTHER".equals(name)) {
          return java.sql.Types.OTHER;
        }

        throw new IllegalArgumentException(new StringBuffer("Unknown SQL type: ").append(name).toString());
    }

    public static Class toSqlJavaType(final int sqlType) {

        // Stays null for any code without a case, such as TIMESTAMP, TIME, CLOB or LONGVARCHAR.
        Class rc = null;        // default return value

        switch (sqlType) {
        case Types.CHAR:
        case Types.VARCHAR:
        // BIT values are read as String, not Boolean.
        case Types.BIT:
            rc = String.class;
            break;
        case Types.SMALLINT:
        case Types.TINYINT:
            rc = Short.class;
            break;
        case Types.INTEGER:
            rc = Integer.class;
            break;
        case Types.BIGINT:
            // BIGINT maps to BigInteger, not Long.
            rc = java.math.BigInteger.class;
            break;
        case Types.REAL:
        case Types.DOUBLE:
            rc = Double.class;
            break;
        case Types.DECIMAL:
        case Types.NUMERIC:
            rc = java.math.BigDecimal.class;
            break;
        // FLOAT is double precision in JDBC, so it maps to Double like REAL and DOUBLE.
        case Types.FLOAT:
            rc = Double.class;
            break;
        case Types.DATE:
            // DATE maps to java.util.Date, and getDefaultTargetType in turn maps that class to
            // java.sql.Date.
            rc = java.util.Date.class;
            break;
        }
        return rc;
    }
    
    public static Class toSqlJavaType(final String name) {
        // For example "INTEGER" gives Types.INTEGER and then Integer.class, "CLOB" gives null, and
        // "foo" throws IllegalArgumentException.
        return toSqlJavaType(toSqlType(name));
    }
    
    protected static Class getDefaultTargetType(Class sourceType) {
        Class rc = null;
        
        // Dates are compared by exact class, so the two Date classes swap into each other. A
        // subclass such as java.sql.Timestamp skips both branches, is neither an array nor a
        // Collection, and so throws.
        if (java.util.Date.class == sourceType) {
            rc = java.sql.Date.class;
        }
        else if (java.sql.Date.class == sourceType) {
            rc = java.util.Date.class;
        }
        else if (sourceType.isArray()) {
            rc = java.sql.Array.class;
        }
        else if (java.util.Collection.class.isAssignableFrom(sourceType)) {
            // Any Collection implementation, such as ArrayList, is sent to java.sql.Array, just
            // like a Java array.
            rc = java.sql.Array.class;
        }
        else {
            // The exception is unchecked, so callers need not declare it.
            throw new TransactionRuntimeException("There is no default converter for the type: " + sourceType.getName());
        }
        
        return rc;
    }
}
