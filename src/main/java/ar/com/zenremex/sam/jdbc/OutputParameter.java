/*
 * Holds the settings of one output parameter of a stored procedure call on top of the name,
 * position and SQL type kept by Parameter: the Java type to convert the value to, element type and
 * length for SQL arrays, a map key column, a cursor position, a row limit and an ordered list of
 * column-to-attribute mappings. Type names are stored as strings and turned into classes through
 * TypeHelper on every call to getJavaType or getElemJavaType. Each mapping added through
 * addColAttrMapping is numbered from 1 in the order it arrives.
 */
package ar.com.zenremex.sam.jdbc;

import ar.com.zenremex.sam.helpers.TypeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Output SQL parameter.
 *
 */
public class OutputParameter extends Parameter {

    /** java data type to which to convert retrieved the SQL type */
    private String javaTypeName;
    /** Position, in the ResultSet cursor of the maps key column  */
    private int mapKeyPosition;
    /** Java data type to which to convert retrieved the elements of SQL array type */
    private String elemJavaTypeName;
    /** column names to which bind them to outbut attributes */ 
    private List columnAttributeMappings;
    /** dyna bean name that builds */
    private String dynaBeanName;
    /** maximum length of the output value */
    private int maxLen;
    private String elemSqlTypeName;
    private int elemMaxLen;
    /**
     * Count of the mappings added so far, and so also the position given to the latest one.
     */
    private int colAttrMappingsQuant;
    /**
     * Starts at -1, like the position in Parameter, until a setter gives it a value.
     */
    private int cursorPosition = -1;
    private int maxRows;

    public OutputParameter() {
        super();
        colAttrMappingsQuant = 0;
        this.columnAttributeMappings = new ArrayList();
    }

    public void setJavaTypeName(final String value) {
        this.javaTypeName = value;
    }

    public String getJavaTypeName() {
        return this.javaTypeName;
    }

    public void setMapKeyPosition(final int value) {
        this.mapKeyPosition = value;
    }

    public int getMapKeyPosition() {
        return this.mapKeyPosition;
    }
    
    public void setElemJavaTypeName(final String value) {
        this.elemJavaTypeName = value;
    }

    public String getElemJavaTypeName() {
        return this.elemJavaTypeName;
    }
    
    public void setCursorPosition(final int value) {
        this.cursorPosition = value;
    }
    
    public int getCursorPosition() {
        return this.cursorPosition;
    }
    
    public void setDynaBeanName(final String value) {
        this.dynaBeanName = value;
    }

    public String getDynaBeanName() {
        return this.dynaBeanName;
    }

    public void addColAttrMapping(final ColumnAttributeMapping colAttrMapping) {
        // The pre-increment numbers mappings from 1, so the first one added gets position 1 and
        // the second gets 2. The counter only grows, so positions stay unique within this
        // parameter.
        colAttrMapping.setPosition(++colAttrMappingsQuant);
        this.columnAttributeMappings.add(colAttrMapping);
    }

    /**
     * Returns the stored list itself, so a mapping added to it directly gets no position.
     */
    public List getColAttrMappins() {
        return this.columnAttributeMappings;
    }
    
    /**
     * The class is resolved anew on each call, so a later change to the type name changes the
     * class returned.
     */
    public Class getJavaType() {
        return TypeHelper.getClass(getJavaTypeName());
    }
    
    public Class getElemJavaType() {
        return TypeHelper.getClass(getElemJavaTypeName());
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public void setElemSqlTypeName(String elemSqlTypeName) {
        this.elemSqlTypeName = elemSqlTypeName;
    }

    public String getElemSqlTypeName() {
        return elemSqlTypeName;
    }

    public void setElemMaxLen(int elemMaxLen) {
        this.elemMaxLen = elemMaxLen;
    }

    public int getElemMaxLen() {
        return elemMaxLen;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        // These fields are appended after the name and position printed by Parameter, and the
        // mapping list prints through its own toString.
        buf.append(new StringBuffer(" javaTypeName='").append(this.javaTypeName).append("'").toString());
        buf.append(new StringBuffer(" mapKeyPosition='").append(this.mapKeyPosition).append("'").toString());
        buf.append(new StringBuffer(" elemJavaTypeName='").append(this.elemJavaTypeName).append("'").toString());
        buf.append(new StringBuffer(" cursorPosition='").append(this.cursorPosition).append("'").toString());
        buf.append(new StringBuffer(" dynaBeanName='").append(this.dynaBeanName).append("'").toString());
        buf.append(new StringBuffer(" columnAttributeMapings='").append(this.columnAttributeMappings).append("'").toString());
        buf.append(new StringBuffer(" maxLen='").append(this.maxLen).append("'").toString());
        buf.append(new StringBuffer(" elemSqlTypeName='").append(this.elemSqlTypeName).append("'").toString());
        buf.append(new StringBuffer(" elemMaxLen='").append(this.elemMaxLen).append("'").toString());
        buf.append(new StringBuffer(" maxRows='").append(this.maxRows).append("'").toString());
        return buf.toString();
    }
}
