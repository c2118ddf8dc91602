/*
 * Converts between Oracle CHAR or CLOB values and Java strings, and builds a CHAR from any other
 * object, throwing on any other requested direction. The convert method picks its branch from the
 * runtime class of the value, and getConvertionMappings lists the same three directions it
 * handles.
 */
package ar.com.zenremex.sam.ora.converters;

import ar.com.zenremex.sam.converter.AbstractConverter;
import ar.com.zenremex.sam.converter.ConvertionException;
import ar.com.zenremex.sam.converter.ConvertionMapping;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.CHAR;
import oracle.sql.CLOB;

/**
 * This converter turns the Database CHAR and CLOB types into String (java.lang.String), and any object into CHAR.
 */
public class CHARConverter extends AbstractConverter
{
	public Object convert(Class type, Object p, Object aux) throws ConvertionException
	{
		Object ret = null;
		
		// A value already of the requested class is returned untouched; a null value fails here
		// with a NullPointerException.
		if (p.getClass() == type) {
			return p;
		}
		
		if (p instanceof CHAR) {
			if (type != String.class) {
				throw new IllegalArgumentException(new StringBuffer("Cannot convert CHAR to: ").append(type).toString());
			}
			
			// Both ends are trimmed, so a CHAR holding "ab  " gives "ab".
			ret = ((CHAR)p).stringValue().trim();
		} else if (p instanceof CLOB) {
			CLOB pCLob = (CLOB)p;
			
			try {
					// The length is a long, so it is checked against the int range before the cast
					// below.
					long len = pCLob.length();
					if (len > Integer.MAX_VALUE) {
						throw new ConvertionException(new StringBuffer("No se puede convertir el tipo de dato CLOB por ser demasiado grande: ").append(len).append(" caracteres").toString());
					}
					
					// Substring positions start at 1, so this reads the whole CLOB from its first
					// character.
					ret = pCLob.getSubString(1, (int)len);
			} catch (SQLException ex) {
				throw new ConvertionException(new StringBuffer("Error while converting: ").append(p).toString(), ex);
			}
			
		} else {
			if (type != CHAR.class) {
				throw new IllegalArgumentException(new StringBuffer("This converter cannot perform a convertion from ").append(p.getClass().getName()).append(" to ").append(type.getName()).toString());
			}
			
			try {			
				// Any object becomes a CHAR through its String.valueOf text, so an Integer 5 gives
				// a CHAR of "5".
				ret = new CHAR(String.valueOf(p), null);
			} catch (Exception ex) {
				throw new ConvertionException(new StringBuffer("Error while converting: ").append(p).toString(), ex);
			}
		}
		
		return ret;
	}

	public List getConvertionMappings()
	{
		List list = new ArrayList();
		
		list.add(new ConvertionMapping(CHAR.class.getName(), String.class.getName())); 
		list.add(new ConvertionMapping(Object.class.getName(), CHAR.class.getName()));
		list.add(new ConvertionMapping(CLOB.class.getName(), String.class.getName()));
		
		return list;
	}
}
