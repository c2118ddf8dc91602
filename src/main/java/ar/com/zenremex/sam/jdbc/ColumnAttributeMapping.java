/*
 * Holds how one result-set column maps onto a bean attribute: the column's position, the attribute
 * name, and the fully qualified name of the Java type its value should take. The type name starts
 * as java.lang.String. getJavaType resolves it to a Class on every call and wraps any loading
 * failure in TransactionRuntimeException.
 */
package ar.com.zenremex.sam.jdbc;

import ar.com.zenremex.sam.TransactionRuntimeException;

public class ColumnAttributeMapping 
{
	private String attribute;
	private String javaTypeName;
    private int position;
    
	/**
	 * With this default, a mapping that never sets a type still resolves to String.
	 */
	public ColumnAttributeMapping() 
	{
		setJavaTypeName( "java.lang.String" );
	}
	
    public void setPosition( int position )
    {
        this.position = position;
    }

    public int getPosition()
    {
        return position;
    }

	public void setAttribute( String attribute )
    {
        this.attribute = attribute;
    }
    
    public String getAttribute()
    {
        return attribute;
    }
    
    public void setJavaTypeName( String name )
    {
        javaTypeName = name;
    }
    
    public String getJavaTypeName()
    {
        return javaTypeName;
    }
    
    /**
     * Nothing is cached, so each call loads the class by name again.
     */
    public Class getJavaType()
    {
        return ColumnAttributeMapping.toJavaType( getJavaTypeName() );
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append( new StringBuffer("position='").append(position).append("' ").toString() );
		buffer.append( new StringBuffer("attribute='").append(attribute).append("'").toString() );
	    buffer.append( new StringBuffer("javaTypeName='").append(javaTypeName).append("'").toString() );

	    return buffer.toString();
    }
    
    
    protected static Class toJavaType( String typeName )
    {
        try
        {
            // Class.forName needs a fully qualified class name such as "java.lang.Integer". A
            // primitive name like "int" fails here.
            return Class.forName(typeName);
        }
        catch (Exception e)
        {
            // The checked exception is wrapped in an unchecked one, so getJavaType declares no
            // throws clause.
            throw new TransactionRuntimeException( 
                    new StringBuffer("Error while creating instance of: ").append(typeName).toString(), e);
        }
    }
}
