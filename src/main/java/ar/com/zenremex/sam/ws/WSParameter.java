package ar.com.zenremex.sam.ws;

import ar.com.zenremex.sam.TransactionException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * Parametros de entrada o salida del Web Service
 *
 */
public class WSParameter {

	private String XMLType;
	private String deserializer;
	private String javaTypeName;
	private String elemJavaTypeName;
	private String localPart;
	private String name;
	private String namespaceURI;
	private String serializer;
	private int position = -1;
	private String value;
	private List parameters = new ArrayList();
	private List attributes = new ArrayList();
	private WSParameter tagValue = null;
	
	/**
	 * @return deserializer
	 */
	public String getDeserializer() {
		return deserializer;
	}
	/**
	 * @return javaTypeName
	 */
	public String getJavaTypeName() {
		return javaTypeName;
	}
	/**
	 * @return localPart
	 */
	public String getLocalPart() {
		return localPart;
	}
	/**
	 * @return serializer
	 */
	public String getSerializer() {
		return serializer;
	}
	/**
	 * @return XMLType
	 */
	public String getXMLType() {
		return XMLType;
	}
	/**
	 * @param deserializer deserializer a asignar
	 */
	public void setDeserializer(String deserializer) {
		this.deserializer = deserializer;
	}
	/**
	 * @param javaTypeName javaTypeName a asignar
	 */
	public void setJavaTypeName(String javaTypeName) {
		this.javaTypeName = javaTypeName;
	}
	/**
	 * @param qName qName a asignar
	 */
	public void setLocalPart(String qName) {
		this.localPart = qName;
	}
	/**
	 * @param serializer serializer a asignar
	 */
	public void setSerializer(String serializer) {
		this.serializer = serializer;
	}
	/**
	 * @param type type a asignar
	 */
	public void setXMLType(String type) {
		this.XMLType = type;
	}
	/**
	 * @param string string a asignar
	 */
	public void setName(String string) {
		name = string;
	}
	
	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return namespaceURI
	 */
	public String getNamespaceURI() {
		return namespaceURI;
	}
	
	/**
	 * @param namespace namespace a asignar
	 */
	public void setNamespaceURI(String namespace) {
		this.namespaceURI = namespace;
	}
	/**
	 * @param position position a asignar
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	/**
	 * @return position
	 */
	public int getPosition() {
		return position;
	}
	
	/**
	 * @return elemJavaTypeName
	 */
	public String getElemJavaTypeName() {
		return elemJavaTypeName;
	}
	
	/**
	 * @param elemJavaTypeName elemJavaTypeName a asignar
	 */
	public void setElemJavaTypeName(String elemJavaTypeName) {
		this.elemJavaTypeName = elemJavaTypeName;
	}
	
	/**
	 * @return value
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * @param value value a asignar
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
     * Agrega un atributo
     * @param attribute parametro a agregar
     */
    public void addAttribute(WSParameter attribute) {
 	   this.attributes.add(attribute);
    }
 
    /**
     * @return Atributos de este objeto
     */
    public List getAttributes() {
 	   return attributes;
    }

	/**
	 * @return tagValue
	 */
	public WSParameter getTagValue() {
		return tagValue;
	}
	
	/**
	 * @param tagValue tagValue a asignar
	 */
	public void setTagValue(WSParameter tagValue) {
		this.tagValue = tagValue;
	}
	
	/**
    * Agrega un parametro tipo XSD_COMPLEX a este parametro
    * Si este objeto no lo es genera una excepcion
    * @param param parametro a agregar
    * @throws TransactionException si este objeto no es XSD_COMPLEX
    * @throws ClassNotFoundException errror al recuperar alguna de las clases correspondientes al parametro
    */
   public void addParameter(WSParameter param) throws TransactionException, ClassNotFoundException {
	   if ("XSD_COMPLEX".equals(this.getXMLType()) && this.getJavaTypeName() != null) {
		   if (DynaBean.class.isAssignableFrom(Class.forName(this.getJavaTypeName()))) {
			   parameters.add(param);
			   return;
		   }
	   }
	   if (this.getElemJavaTypeName() != null) {
		   if (DynaBean.class.isAssignableFrom(Class.forName(this.getElemJavaTypeName()))) {
			   parameters.add(param);
			   return;
		   }
	   }
 	   throw new TransactionException("El par\u00e1metro padre debe ser un XSD_COMPLEX y la clase Java alguna forma de DynaBean");
   }
 
   /**
    * @return parameters
    */
   public List getParameters() {
	   return parameters;
   }
   
   
   
   public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("name='" + name + "' ");
      buffer.append("position='" + position + "' ");
      buffer.append("XMLType='" + XMLType + "' ");
      buffer.append("localPart='" + localPart + "' ");
      buffer.append("namespaceURI='" + namespaceURI + "' ");
      buffer.append("javaTypeName='" + javaTypeName + "' ");
      buffer.append("elemJavaTypeName ='" + elemJavaTypeName + "' ");
      buffer.append("serializer='" + serializer + "' ");
      buffer.append("deserializer='" + deserializer + "' ");
      buffer.append("value ='" + value + "'");
      return buffer.toString();
   }

}
