package ar.com.zenremex.sam.ora.converters;

import ar.com.zenremex.sam.converter.AbstractConverter;
import ar.com.zenremex.sam.converter.ConvertionException;
import ar.com.zenremex.sam.converter.ConvertionMapping;
import ar.com.zenremex.sam.ora.OracleConvertionContext;
import ar.com.zenremex.sam.ora.OutputParameter;
import ar.com.zenremex.sam.ora.Parameter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;

/**
 * This converter implements Database Array types conversions for the beans interface.
 */
public class ARRAYConverter extends AbstractConverter
{

	/**
	 * Convert a Database Array into a Collection of the given "type", or an Object[] or a Collection into a
	 * Database Array. This conversion can be invoked in two ways:
	 * <ol>
	 * 	<li>Reading a ARRAY from the Database, depending on the bean getter's return type, this conversion can be applied.</li>
	 * 	<li>
	 * 		A typical case is passing a list of values to a stored procedure (not in a table). On this case, an 
	 * 		array instance can be passed to the stored procedure in case that the Database stored procedure is declaring
	 * 		an array of the interested object type.
	 * 	</li>
	 * </ol>
	 * If "p" is an oracle.sql.ARRAY, the first case is assumed; otherwise, the second case is assumed.
	 * In both cases the given "aux" parameter must be an OracleConvertionContext instance.
	 * 
	 * @param type the type to which the value should be converted.
	 * @param p the value to be converted.
	 * @param aux an instance of OracleConvertionContext holding the connection and the parameter metadata.
	 * @return if p is an oracle.sql.ARRAY, a collection containing the converted database array values; 
	 * otherwise, an oracle.sql.ARRAY instance.
	 * @throws ConvertionException in case of any error, or if aux is not an OracleConvertionContext.
	 * @see OracleConvertionContext
	 */
	public Object convert(Class type, Object p, Object aux) throws ConvertionException
	{
		// p must not be null, since p.getClass() throws NullPointerException. A value already of
		// the requested class is returned unchanged.
		if (p.getClass() == type) {
			return p;
		}
		
		if (!(aux instanceof OracleConvertionContext)) {
			throw new ConvertionException("The auxiliary parameter must be a OracleConvertionContext");
		}
		
		OracleConvertionContext context = (OracleConvertionContext)aux;
		
		OracleConnection connection = context.getConnection();		
		Parameter parameter = context.getParameter();
		
	
		// This is an exact class match: a subclass of ARRAY falls to the writing branch and is
		// rejected there.
		if (p.getClass() == ARRAY.class) {
			if (Collection.class.isAssignableFrom(type)) {
				try {
					// type must be a concrete Collection class with a public no-argument
					// constructor. An interface such as java.util.Collection makes newInstance
					// fail, which surfaces as ConvertionException.
					Collection coll = (Collection)type.newInstance();
	
					//create a temporal custom datum factory.
					OutputParameter op = (OutputParameter)parameter;
					// Reading assumes the parameter is an OutputParameter; any other Parameter
					// fails the cast and is wrapped below.
					Class clazz = op.getOraJavaType();					
					
					ARRAY array = (ARRAY)p;
					Object[] values = null;
					
					// With a mapped Java type, its static getFactory() wraps the ARRAY and its
					// getArray() yields the elements. Without one, the raw Oracle elements are
					// used.
					if (clazz != null) {					
						Method m = clazz.getMethod("getFactory");
						CustomDatumFactory factory = (CustomDatumFactory)m.invoke(null);
						CustomDatum cd = factory.create(array, 0);
						Method method = cd.getClass().getMethod("getArray");
						values = (Object[])method.invoke(cd);
					} else {						
						values = (Object[])array.getOracleArray();
					}
					
					Class elemJavaType = op.getElemJavaType();					
	
					for (int i=0; i<values.length; i++) {
						coll.add(getManager().convert(elemJavaType, values[i]));
					}
	
					return coll;
				} catch (Exception ex1) {
					throw new ConvertionException("Error while trying to convert ARRAY.", ex1);
				}
			} else {
				throw new ConvertionException(new StringBuffer("ARRAYConverter cannot convert oracle.sql.ARRAY to: ").append(type.getName()).toString());	
			}
		} else {			
			Object[] source = null;
			
			// Only reference arrays work: a primitive array passes isArray but fails the cast to
			// Object[] with ClassCastException.
			if (p.getClass().isArray()) {
				source = (Object[])p;
			} else if (Collection.class.isAssignableFrom(p.getClass())) {
				source = ((Collection)p).toArray();
			} else {
				throw new ConvertionException(new StringBuffer("ARRAYConverter cannot convert types: ").append(p.getClass().getName()).toString());
			}
			
			try {
				// The descriptor is looked up on this connection by the collection's custom type
				// name. The elements are converted to the parameter's element Java type first.
				ArrayDescriptor descriptor = new ArrayDescriptor(parameter.getOraCustomTypeName(), connection);
				
				Class elemClass = parameter.getOraElemJavaType();				
				
				//convert each element to the array element's Java type
				Object[] target = new Object[source.length];
				
				for (int i=0; i<source.length; i++) {
					target[i] = getManager().convert(elemClass, source[i]);
				}	
				
				ARRAY array = new ARRAY(descriptor, connection, target);				
				
				return array;
			} catch (Exception ex) {
				throw new ConvertionException("Error while trying to convert collection.", ex);
			}
		}
	}
	
	/**
	 * @see ar.com.zenremex.sam.converter.AbstractConverter
	 */
	public List getConvertionMappings()
	{		
		// ARRAY to Collection is the only reading direction; the other two build an ARRAY.
		List list = new ArrayList();				
		
		//from: Object[] to: oracle.sql.ARRAY
		list.add(new ConvertionMapping(Object[].class.getName(), ARRAY.class.getName()));
		//from: java.util.Collection to: oracle.sql.ARRAY
		list.add(new ConvertionMapping(Collection.class.getName(), ARRAY.class.getName()));				
		//from: oracle.sql.ARRAY to: java.util.Collection
		list.add(new ConvertionMapping(ARRAY.class.getName(), Collection.class.getName()));
		
		return list;
	}
}
