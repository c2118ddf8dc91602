/*
 * Translates type names between configuration strings, Apache Axis XML schema QNames and Java
 * classes for web-service descriptions. toQName maps a string such as "XSD_INT" to the matching
 * XMLType constant, while getQNameType builds a QName whose local part is a class's simple name,
 * obtained through getClassName. All members are static and the class keeps no state.
 */
package ar.com.zenremex.sam.ws;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.XMLType;

public class WSTypeHelper {

  /**
   * Accepted by toQName and mapped to XSD_ANYTYPE, the same QName that "XSD_ANYTYPE" yields.
   */
  public static final String XML_COMPLEX_TYPE = "XSD_COMPLEX";
  /**
   * toQName has no branch for this value, so passing it there ends in IllegalArgumentException.
   */
  public static final String XML_ARRAY_TYPE = "XSD_ARRAY";
  public static final String POSTFIJO_ARRAY = "[]";

  /**
   * Compares the argument case-sensitively against each name in turn and returns the first match,
   * so "xsd_int" fails. A null argument matches nothing, because every test is
   * literal.equals(null), and falls through to the IllegalArgumentException like any unknown name.
   * A new name needs its own branch before the final else.
   */
  public static QName toQName(String xmlType) {
    if ("XSD_STRING".equals(xmlType)) {
      return XMLType.XSD_STRING;
    } else if ("XSD_BOOLEAN".equals(xmlType)) {
      return XMLType.XSD_BOOLEAN;
    } else if ("XSD_INTEGER".equals(xmlType)) {
      return XMLType.XSD_INTEGER;
    } else if ("XSD_DOUBLE".equals(xmlType)) {
      return XMLType.XSD_DOUBLE;
    } else if ("XSD_FLOAT".equals(xmlType)) {
      return XMLType.XSD_FLOAT;
    } else if ("XSD_INT".equals(xmlType)) {
      return XMLType.XSD_INT;
    } else if ("XSD_LONG".equals(xmlType)) {
      return XMLType.XSD_LONG;
    } else if ("XSD_SHORT".equals(xmlType)) {
      return XMLType.XSD_SHORT;
    } else if ("XSD_BYTE".equals(xmlType)) {
      return XMLType.XSD_BYTE;
    } else if ("XSD_DECIMAL".equals(xmlType)) {
      return XMLType.XSD_DECIMAL;
    } else if ("XSD_BASE64".equals(xmlType)) {
      return XMLType.XSD_BASE64;
    } else if ("XSD_HEXBIN".equals(xmlType)) {
      return XMLType.XSD_HEXBIN;
    } else if ("XSD_ANYSIMPLETYPE".equals(xmlType)) {
      return XMLType.XSD_ANYSIMPLETYPE;
    } else if ("XSD_ANYTYPE".equals(xmlType)) {
      return XMLType.XSD_ANYTYPE;
    } else if ("XSD_ANY".equals(xmlType)) {
      return XMLType.XSD_ANY;
    } else if ("XSD_QNAME".equals(xmlType)) {
      return XMLType.XSD_QNAME;
    } else if ("XSD_DATETIME".equals(xmlType)) {
      return XMLType.XSD_DATETIME;
    } else if ("XSD_DATE".equals(xmlType)) {
      return XMLType.XSD_DATE;
    } else if ("XSD_TIME".equals(xmlType)) {
      return XMLType.XSD_TIME;
    } else if ("XSD_TIMEINSTANT1999".equals(xmlType)) {
      return XMLType.XSD_TIMEINSTANT1999;
    } else if ("XSD_TIMEINSTANT2000".equals(xmlType)) {
      return XMLType.XSD_TIMEINSTANT2000;
    } else if ("XSD_NORMALIZEDSTRING".equals(xmlType)) {
      return XMLType.XSD_NORMALIZEDSTRING;
    } else if ("XSD_TOKEN".equals(xmlType)) {
      return XMLType.XSD_TOKEN;
    } else if ("XSD_UNSIGNEDLONG".equals(xmlType)) {
      return XMLType.XSD_UNSIGNEDLONG;
    } else if ("XSD_UNSIGNEDINT".equals(xmlType)) {
      return XMLType.XSD_UNSIGNEDINT;
    } else if ("XSD_UNSIGNEDSHORT".equals(xmlType)) {
      return XMLType.XSD_UNSIGNEDSHORT;
    } else if ("XSD_UNSIGNEDBYTE".equals(xmlType)) {
      return XMLType.XSD_UNSIGNEDBYTE;
    } else if ("XSD_POSITIVEINTEGER".equals(xmlType)) {
      return XMLType.XSD_POSITIVEINTEGER;
    } else if ("XSD_NEGATIVEINTEGER".equals(xmlType)) {
      return XMLType.XSD_NEGATIVEINTEGER;
    } else if ("XSD_NONNEGATIVEINTEGER".equals(xmlType)) {
      return XMLType.XSD_NONNEGATIVEINTEGER;
    } else if ("XSD_NONPOSITIVEINTEGER".equals(xmlType)) {
      return XMLType.XSD_NONPOSITIVEINTEGER;
    } else if ("XSD_YEARMONTH".equals(xmlType)) {
      return XMLType.XSD_YEARMONTH;
    } else if ("XSD_MONTHDAY".equals(xmlType)) {
      return XMLType.XSD_MONTHDAY;
    } else if ("XSD_YEAR".equals(xmlType)) {
      return XMLType.XSD_YEAR;
    } else if ("XSD_MONTH".equals(xmlType)) {
      return XMLType.XSD_MONTH;
    } else if ("XSD_DAY".equals(xmlType)) {
      return XMLType.XSD_DAY;
    } else if ("XSD_DURATION".equals(xmlType)) {
      return XMLType.XSD_DURATION;
    } else if ("XSD_NAME".equals(xmlType)) {
      return XMLType.XSD_NAME;
    } else if ("XSD_NCNAME".equals(xmlType)) {
      return XMLType.XSD_NCNAME;
    } else if ("XSD_NMTOKEN".equals(xmlType)) {
      return XMLType.XSD_NMTOKEN;
    } else if ("XSD_NMTOKENS".equals(xmlType)) {
      return XMLType.XSD_NMTOKENS;
    } else if ("XSD_NOTATION".equals(xmlType)) {
      return XMLType.XSD_NOTATION;
    } else if ("XSD_ENTITY".equals(xmlType)) {
      return XMLType.XSD_ENTITY;
    } else if ("XSD_ENTITIES".equals(xmlType)) {
      return XMLType.XSD_ENTITIES;
    } else if ("XSD_IDREF".equals(xmlType)) {
      return XMLType.XSD_IDREF;
    } else if ("XSD_IDREFS".equals(xmlType)) {
      return XMLType.XSD_IDREFS;
    } else if ("XSD_ANYURI".equals(xmlType)) {
      return XMLType.XSD_ANYURI;
    } else if ("XSD_LANGUAGE".equals(xmlType)) {
      return XMLType.XSD_LANGUAGE;
    } else if ("XSD_ID".equals(xmlType)) {
      return XMLType.XSD_ID;
    } else if ("XSD_SCHEMA".equals(xmlType)) {
      return XMLType.XSD_SCHEMA;
    } else if (XML_COMPLEX_TYPE.equals(xmlType)) {
      return XMLType.XSD_ANYTYPE;
    } else
      throw new IllegalArgumentException("Unknown XMLType type: " + xmlType);
  }
  
  /**
   * Returns the part after the last dot of Class.getName(): for java.lang.String, lastIndexOf
   * gives 9, firstChar 10, result "String". A nested class keeps its $ form (a.b.Outer$Inner gives
   * "Outer$Inner"), and an array name such as "[Ljava.lang.String;" gives "String;".
   */
  public static String getClassName(Class<?> clazz) {
    String fqClassName = clazz.getName();
    int firstChar;
    firstChar = fqClassName.lastIndexOf ('.') + 1;
    // With no dot lastIndexOf returns -1, making firstChar 0, so a primitive such as int or a
    // default-package class is returned whole.
    if ( firstChar > 0 ) {
      fqClassName = fqClassName.substring ( firstChar );
      return fqClassName;
    }
    return fqClassName;
}
  
  /**
   * Pairs the namespace with the simple name, e.g. java.util.Date in namespace ns gives {ns}Date;
   * same-named classes from different packages therefore produce equal QNames.
   */
  public static QName getQNameType(String ns, Class<? extends Object> clazz){
	  return new QName(ns, getClassName(clazz));
  }


}
