/*
 * Serializes Apache BeanUtils BasicDynaBean objects to XML through XStream, one-way only.
 * canConvert accepts exactly BasicDynaBean. marshal writes each dynamic property as a child
 * element named after the property, holding the value's toString text. The alias and
 * supported-class list are kept for the ISamFeConverters contract, and unmarshal always throws.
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

public class BasicDynaBeanConverter extends AbstractCollectionConverter implements ISamFeConverters {
	private String alias = null;
	private Class[] supportedClasses = null;
	
	/**
	 * Constructor.
	 * @param mapper the XStream mapper
	 * @param alias the alias used in the serialization
	 */
	public BasicDynaBeanConverter(Mapper mapper, String alias) {
		super(mapper);	
		this.alias = alias;
		// The single supported class is fixed here and read by canConvert and getSupportedClasses.
		supportedClasses = new Class[1];
		supportedClasses[0] = BasicDynaBean.class;
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
	 */
	public boolean canConvert(Class type) {
		boolean bOk = false;
		
		// Matching uses equals on Class, so a subclass of BasicDynaBean returns false and is left
		// to other converters.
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
		DynaProperty[] properties = bean.getDynaClass().getDynaProperties();
		
		// Properties are written in the order the DynaClass returns them, giving a flat element
		// per property with no type information.
		for (int i = 0; i < properties.length; i++) {
			writer.startNode(properties[i].getName());			
			writer.setValue(bean.get(properties[i].getName()).toString());
			writer.endNode();
		}
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
	 */
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// Reading XML back is not provided, so this converter can only be used for output.
		throw new UnsupportedOperationException();
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String string) {
		alias = string;
	}
	/**
	 * The internal array itself is returned, so a caller writing into it changes what canConvert
	 * accepts.
	 */
	public Class[] getSupportedClasses() {
		return supportedClasses;
	}
}
