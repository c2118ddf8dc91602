package ar.com.zenremex.sam.ora;

import ar.com.zenremex.sam.helpers.TypeHelper;

/**
 *  This class implements the metadata for stored procedures parameters.
 */
public class Parameter
{
    //parameter name (used for bean properties settings)
    private String name;
    //parameter position in the call statement
    private int position = -1;
    //parameter primitive (or defined custom) db type
    private String oraTypeName;
    //parameter java type
    private String oraJavaTypeName;
    //parameter custom Database type name (if custom Database type)
    private String oraCustomTypeName;
    //in case of collections, this property holds the collection element's Database type 
    private String oraElemTypeName;
    //element's java type
    private String oraElemJavaTypeName;
    //element's custom Database type name
    private String oraElemCustomTypeName;

    /**
     * Sets the name of the parameter.
     * 
     * @param name the name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Gets the name of the parameter.
     * 
     * @return the name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the parameter position.
     * 
     * @param position the position (-1 if unset).
     */
    public void setPosition(int position)
    {
        // Positions are 1-based statement indexes. StatementCall assigns one only while the value
        // is still -1, so a position set here before the parameter is added is kept.
        this.position = position;
    }

    /**
     * Gets the parameter position.
     * 
     * @return the position (-1 if unset).
     */
    public int getPosition()
    {
        return position;
    }

    /**
     * Sets the Database type of the parameter. This can be a custom type.
     * 
     * @param oraTypeName the ora data type name.
     */
    public void setOraTypeName(String oraTypeName)
    {
        this.oraTypeName = oraTypeName;
    }

    /**
     * Gets the Database type of the parameter. This can be a custom type.
     *  
     * @return the ora data type name.
     */
    public String getOraTypeName()
    {
        return oraTypeName;
    }
    
    /**
     * Sets the name of the custom Database type of the parameter. In case of collections this is the Database name of the collection.
     * @param value the ora custom type name.
     */
    public void setOraCustomTypeName(String value)
    {
        // For collections this is the type name ARRAYConverter builds the ArrayDescriptor from, so
        // it must name the collection type as the database knows it.
        this.oraCustomTypeName = value;
    }

    /**
     * Gets the name of the custom Database type of the parameter. In case of collections this is the Database name of the collection.
     * 
     * @return the ora custom type name.
     */
    public String getOraCustomTypeName()
    {
        return oraCustomTypeName;
    }

    /**
     * Gets Database type's Java classname.
     * 
     * @return the Java classname.
     */
    public String getOraJavaTypeName()
    {
        return oraJavaTypeName;
    }

    /**
     * Sets Database type's java class name.
     * 
     * @param classname the Java classname.
     */
    public void setOraJavaTypeName(String classname)
    {
        // Nothing is checked here; the classname is only resolved when getOraJavaType is called.
        this.oraJavaTypeName = classname;
    }

    /**
     * Gets the Database type for the parameter encoded as int. 
     * 
     * @return the Database type.
     * @see java.sql.Types
     * @see oracle.jdbc.OracleTypes
     */
    public int getOraType()
    {
        // The int code is derived from the type name on every call, not cached, so a later
        // setOraTypeName takes effect at once.
        return OracleTypeHelper.toOraType(getOraTypeName());
    }

    /**
     * Get the Java class associated with the Database parameter's type.
     * 
     * @return the Java class.
     * @see #getOraTypeName()
     */
    public Class getOraJavaType()
    {
        // Only the classname is stored; the Class is looked up again on each call.
        return TypeHelper.getClass(getOraJavaTypeName());
    }

    /**
     * In case of array types, this property holds the array element's database type. 
     * 
     * @param oraTypeName the array element's database type name.
     */
    public void setOraElemTypeName(String oraTypeName)
    {
        // Only meaningful for collection parameters; scalar parameters leave the element fields
        // null.
        this.oraElemTypeName = oraTypeName;
    }

    /**
     * In case of array types, this property holds the array element's database type. 
     * 
     * @return the array element's database type name.
     */
    public String getOraElemTypeName()
    {
        return oraElemTypeName;
    }

    /**
     * Sets the element's custom Database type. In case of an array of a Database defined object, this will hold the name of the defined object.
     * @param value the value
     */
    public void setOraElemCustomTypeName(String value)
    {
        this.oraElemCustomTypeName = value;
    }

    /**
     * Gets the element's custom Database type. In case of an array of a Database defined object, this will hold the name of the defined object.
     * 
     * @return the value
     */
    public String getOraElemCustomTypeName()
    {
        return this.oraElemCustomTypeName;
    }

    /**
     * Gets Database type's Java classname.
     * 
     * @return the Java classname.
     */
    public String getOraElemJavaTypeName()
    {
        return oraElemJavaTypeName;
    }

    /**
     * Sets Database type's java class name.
     * 
     * @param classname the Java classname.
     */    
    public void setOraElemJavaTypeName(String classname)
    {
        this.oraElemJavaTypeName = classname;
    }

    /**
     * In case of array types, this property holds the array element's database type. 
     * 
     * @return the array element's database type.
     */
    public int getOraElemType()
    {
        // Like getOraType, derived from the element type name on each call.
        return OracleTypeHelper.toOraType(getOraElemTypeName());
    }

    /**
     * Get the Java class associated with the array element's Database type. 
     * 
     * @return the Java class.
     * @see #getOraElemTypeName()
     */
    public Class getOraElemJavaType()
    {
        // ARRAYConverter converts every element to this class when building an ARRAY.
        return TypeHelper.getClass(getOraElemJavaTypeName());
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        // Null fields print as the text null, since StringBuffer.append(String) writes that for a
        // null reference.
        buffer.append(new StringBuffer("name='").append(name).append("' ").toString());
        // An unset position prints as -1.
        buffer.append(new StringBuffer("position='").append(position).append("' ").toString());
        buffer.append(new StringBuffer("oraTypeName='").append(oraTypeName).append("' ").toString());
        buffer.append(new StringBuffer("oraJavaTypeName='").append(oraJavaTypeName).append("' ").toString());
        buffer.append(new StringBuffer("oraCustomJavaTypeName='").append(oraCustomTypeName).append("' ").toString());
        buffer.append(new StringBuffer("oraElemTypeName='").append(oraElemTypeName).append("' ").toString());
        buffer.append(new StringBuffer("oraElemJavaTypeName='").append(oraElemJavaTypeName).append("' ").toString());
        buffer.append(new StringBuffer("oraElemCustomJavaTypeName='").append(oraElemCustomTypeName).append("' ").toString());

        return buffer.toString();
    }
}
