/*
 * Serializes a GenericSingleValueHolder to XML through XStream as two sibling elements, its name
 * followed by its value, one-way only. The converter implements Converter directly, so it keeps
 * its own Mapper reference for looking up element names. marshalSingleValue names each element
 * after the mapper's alias for the object's runtime class and delegates its content to the
 * MarshallingContext. canConvert accepts exactly GenericSingleValueHolder, and unmarshal always
 * throws.
 */
package ar.com.zenremex.sam.ws.fe.converters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

public class GenericSingleValueConverter implements Converter, ISamFeConverters {
	private String alias = null;
	private Class[] supportedClasses = null;
	/**
	 * Held here because this class does not extend an XStream base converter that would supply
	 * mapper().
	 */
	private Mapper mapper = null;
	
	/**
	 * Constructor.
	 * @param mapper the XStream mapper
	 * @param alias the alias used in the serialization
	 */
	public GenericSingleValueConverter(Mapper mapper, String alias) {
		super();
		this.mapper = mapper;
		this.alias = alias;
		supportedClasses = new Class[1];
		supportedClasses[0] = GenericSingleValueHolder.class;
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
		
		// Class equality means subclasses of GenericSingleValueHolder are not accepted.
		for (int i = 0; i < supportedClasses.length && !bOk; i++) {
			bOk = type.equals(supportedClasses[i]);
		}
		
		return bOk;
	}
	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		GenericSingleValueHolder value = ((GenericSingleValueHolder)source);
		
		// No wrapping element is opened, so both children land directly inside the element XStream
		// opened for the holder; name must be written before value.
		marshalSingleValue(value.getName(), writer, context);
		marshalSingleValue(value.getValue(), writer, context);
	}
	
	private void marshalSingleValue(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		// Both name and value must be non-null, since the element name is derived from getClass.
		writer.startNode(mapper.serializedClass(source.getClass()));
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
