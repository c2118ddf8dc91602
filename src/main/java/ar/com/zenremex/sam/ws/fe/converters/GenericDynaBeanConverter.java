/*
 * Serializes BasicDynaBean objects to XML through XStream as a list of name/value pairs, one-way
 * only. marshal opens an "entry" element per dynamic property and hands both the property name and
 * its value to marshalDynaProperty. That helper names each child element after the mapper's alias
 * for the object's runtime class and lets the MarshallingContext pick the converter for its
 * content. A null value is replaced by a marker string before marshalling, and unmarshal always
 * throws.
 */
package ar.com.zenremex.sam.ws.fe.converters;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.AbstractCollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenericDynaBeanConverter extends AbstractCollectionConverter implements ISamFeConverters {
	private static final Log log = LogFactory.getLog(GenericDynaBeanConverter.class);
	/**
	 * The only constructor overwrites this initial value, even when it is passed null.
	 */
	private String alias = "values";
	private Class[] supportedClasses = null;
	
	/**
	 * Constructor.
	 * @param mapper the XStream mapper
	 * @param alias the alias used in the serialization
	 */
	public GenericDynaBeanConverter(Mapper mapper, String alias) {
		super(mapper);	
		this.alias = alias;
		supportedClasses = new Class[1];
		supportedClasses[0] = BasicDynaBean.class;
	}

	public String getAlias() {
		return alias;
	}
	public void setAlias(String string) {
		alias = string;
	}
	public Class[] getSupportedClasses() {
		return supportedClasses;
	}
	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
	 */
	public boolean canConvert(Class type) {
		boolean bOk = false;
		
		for (int i = 0; i < supportedClasses.length && !bOk; i++) {
			bOk = type.equals(supportedClasses[i]);
		}
		
		return bOk;
	}
	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		BasicDynaBean bean = ((BasicDynaBean)source);
		Object value = null;
		
		DynaProperty[] properties = bean.getDynaClass().getDynaProperties();
		
		for (int i = 0; i < properties.length; i++) {
			// Each entry holds two children in fixed order, name first and value second; with
			// XStream's default aliases a property "amount" holding Integer 5 yields
			// <entry><string>amount</string><int>5</int></entry>.
			writer.startNode("entry");
			marshalDynaProperty(properties[i].getName(), writer, context);
			value = bean.get(properties[i].getName());
			log.debug(new StringBuffer("Propiedad ")
							.append(properties[i].getName())
							.append("=")
							.append(value)
							.toString());
			// marshalDynaProperty needs a non-null object to take its class from, so a missing
			// value is written as the string "NullPointer" inside a string element.
			if (value == null) value = "NullPointer";
			marshalDynaProperty(value, writer, context);
			writer.endNode();
		}
	}
	
	private void marshalDynaProperty(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		// The element name comes from the mapper, so registered aliases change the tag, and
		// convertAnother then nests whatever the chosen converter writes.
		writer.startNode(mapper().serializedClass(source.getClass()));
		context.convertAnother(source);
		writer.endNode();
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
	 */
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// Only serialization is supported; reading XML back fails immediately.
		throw new UnsupportedOperationException();
	}

}
