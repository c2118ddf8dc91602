/*
 * Holds the settings for one output parameter of a database call, beyond those kept by Parameter:
 * the Java type the value is read into, the cursor position, the dyna bean name and
 * column-to-attribute mappings for result rows, length and row limits, and the SQL type and length
 * of collection elements. Type names are stored as strings and resolved only when asked for, Java
 * names through TypeHelper and the element SQL name through OracleTypeHelper.toOraType. toString
 * appends these fields to the parent's text.
 */
package ar.com.zenremex.sam.ora;

import ar.com.zenremex.sam.helpers.TypeHelper;

import java.util.ArrayList;
import java.util.List;

public class OutputParameter extends Parameter{

	/**
	 * Stays -1 until set; the other int settings start at 0.
	 */
	private int cursorPosition = -1;
	private String dynaBeanName;
	private List columnAttributeMappings;
	/**
	 * Counts the mappings added so far and gives each new one its position.
	 */
	private int colAttrMappingsQuant;
	private int maxLen;
	private int maxRows;
	private String elemJavaTypeName;
	private String javaTypeName;

	//elements properties
	private String elemSqlTypeName;
	private int elemMaxLen;

	private int mapKeyPosition;

	public OutputParameter(){
		colAttrMappingsQuant = 0;
		columnAttributeMappings = new ArrayList();
	}

	public void setJavaTypeName(String javaTypeName) {
		this.javaTypeName = javaTypeName;
	}

	public String getJavaTypeName() {
		return javaTypeName;
	}

	public void setMapKeyPosition(int mapKeyPosition) {
		this.mapKeyPosition = mapKeyPosition;
	}

	public int getMapKeyPosition() {
		return mapKeyPosition;
	}

	public void setElemJavaTypeName(String elemJavaTypeName) {
		this.elemJavaTypeName = elemJavaTypeName;
	}

	public String getElemJavaTypeName() {
		return elemJavaTypeName;
	}

	public void setCursorPosition(int value){
		this.cursorPosition = value;
	}

	public int getCursorPosition(){
		return this.cursorPosition;
	}

	public void setDynaBeanName(String name){
		this.dynaBeanName = name;
	}

	public String getDynaBeanName(){
		return this.dynaBeanName;
	}

	public void addColAttrMapping(ColumnAttributeMapping mapping){
		// Pre-increment makes positions 1-based and follow add order: the first mapping gets 1,
		// the second 2. Duplicates are not checked, so adding one object twice lists it twice and
		// leaves it holding the later position.
		mapping.setPosition(++this.colAttrMappingsQuant);
		this.columnAttributeMappings.add(mapping);
	}

	/**
	 * Returns the internal list itself, so mappings added through it get no position from the
	 * counter.
	 */
	public List getColAttrMappins(){
		return columnAttributeMappings;
	}

	/**
	 * Resolved from the stored name on every call.
	 */
	public Class getJavaType() {
		return TypeHelper.getClass(getJavaTypeName());
	}

	public Class getElemJavaType() {
		return TypeHelper.getClass(getElemJavaTypeName());
	}

	public void setMaxLen(int value){
		this.maxLen = value;
	}

	public int getMaxLen(){
		return this.maxLen;
	}

	public void setElemSqlTypeName(String value){
		this.elemSqlTypeName = value;
	}

	public String getElemSqlTypeName(){
		return this.elemSqlTypeName;
	}

	/**
	 * Throws IllegalArgumentException when the element SQL type name is unset or not in the
	 * helper's list; "NUMBER", for example, yields Types.NUMERIC.
	 */
	public int getElemSqlType(){
		return OracleTypeHelper.toOraType(this.elemSqlTypeName);
	}

	public void setElemMaxLen(int value){
		this.elemMaxLen = value;
	}

	public int getElemMaxLen(){
		return this.elemMaxLen;
	}

	public int getMaxRows() {
		return this.maxRows;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public String toString(){
		StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append(" javaTypeName='").append(this.javaTypeName).append("'");
		buffer.append(" mapKeyPosition='").append(this.mapKeyPosition).append("'");
		buffer.append(" elemJavaTypeName='").append(this.elemJavaTypeName).append("'");
		buffer.append(" cursorPosition='").append(this.cursorPosition).append("'");
		buffer.append(" dynaBeanName='").append(this.dynaBeanName).append("'");
		buffer.append(" columnAttributeMapings='").append(this.columnAttributeMappings).append("'");
		buffer.append(" maxLen='").append(this.maxLen).append("'");
		buffer.append(" elemSqlTypeName='").append(this.elemSqlTypeName).append("'");
		buffer.append(" elemMaxLen='").append(this.elemMaxLen).append("'");
		buffer.append(" maxRows='").append(this.maxRows).append("'");
		return buffer.toString();
	}
}
