package ar.com.zenremex.sam.ora;

import ar.com.zenremex.sam.TransactionRuntimeException;

/**
 * Contains the description of a ORACLE CallableStatment parameter.
 */
public class ColumnAttributeMapping {

	/**
	 * Constructor.
	 */
	public ColumnAttributeMapping() {
		// The type defaults to String, so getJavaType works when no type is configured.
		setJavaTypeName("java.lang.String");
	}

	/**
	 * @param position the position in the statement.
	 */
	public void setPosition(int position) {
		this.position = position;
	}	

	/**
	 * @return the position in the statement.
	 */
	public int getPosition() {
		return position;
	}
	
    /**
     * @param attribute the attribute name.
     */
    public void setAttribute(String attribute) {
    	this.attribute = attribute;
    }

    /**
     * @return the attribute name.
     */
    public String getAttribute() {
    	return attribute;
    }

	/**
	 * @param javaTypeName the qualified name of the attribute Java type.
	 */	
	public void setJavaTypeName(String javaTypeName) {
		this.javaTypeName = javaTypeName;
	}

	/**
	 * @return the qualified name of the attribute Java type.
	 */
	public String getJavaTypeName() {
		return this.javaTypeName;
	}

	/**
	 * @return the attribute Java type.
	 */
	public Class getJavaType() {
		// The class is loaded on every call; an unknown name throws TransactionRuntimeException.
		return toJavaType(getJavaTypeName());
	}
	
    /**
     * Implements the toString method.
     */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("position='" + position + "' ");
		buffer.append("attribute='" + attribute + "'");
		buffer.append("javaTypeName='" + javaTypeName + "'");
		return buffer.toString();
	}

	// MEMBERS
	private int position;
	private String attribute;
	private String javaTypeName;

	/**
	 * Loads the class that has the fullClassName as a name.
	 */
	protected static Class toJavaType(String fullClassName) {
        try {
            // A fully qualified class name is required; primitive names such as "int" are not
            // found.
            return Class.forName(fullClassName);
        } catch (Exception ex) {
            throw new TransactionRuntimeException("Error while creating instance of: " + fullClassName, ex);
        }
	}
}
