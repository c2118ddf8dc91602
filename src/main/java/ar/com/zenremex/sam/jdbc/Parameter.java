/*
 * Holds a parameter's name, position and type names for a statement call, and turns the SQL type
 * name into a java.sql.Types code on demand.
 */
package ar.com.zenremex.sam.jdbc;

/**
 * Base class for parameters.
 *
 * @see ar.com.zenremex.sam.jdbc.InputParameter
 * @see ar.com.zenremex.sam.jdbc.OutputParameter
 */
public class Parameter {

    /** Parameter's name */
    private String name;
    /** Position of the parameter */
    private int position;
    /** name of the SQL type of the parameter */
    private String sqlTypeName;
    private String oraTypeName;

    public Parameter() {
        super();
        // -1 marks a position not yet given; StatementCall replaces it with the next free
        // placeholder number.
        this.position = -1;
    }

    public void setName(final String value) {
        this.name = value;
    }

    public String getName() {
        return this.name;
    }

    public void setOraTypeName(final String value) {
        this.oraTypeName = value;
    }

    public String getOraTypeName() {
        return this.oraTypeName;
    }

    public String getSqlTypeName() {
        return sqlTypeName;
    }

    public void setSqlTypeName(String sqlTypeName) {
        this.sqlTypeName = sqlTypeName;
    }

    /**
     * The name is converted on every call, and a name that SqlTypeHelper does not list, or a null
     * name, throws IllegalArgumentException.
     */
    public int getSqlType() {
        return SqlTypeHelper.toSqlType(getSqlTypeName());
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Only the name and position are printed, not the type names.
        buf.append(new StringBuffer("name='").append(this.name).append("' ").toString());
        buf.append(new StringBuffer("position='").append(this.position).append("' ").toString());
        return buf.toString();
    }
}
