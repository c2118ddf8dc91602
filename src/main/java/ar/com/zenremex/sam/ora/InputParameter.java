package ar.com.zenremex.sam.ora;

import oracle.jdbc.OracleTypes;

public class InputParameter extends Parameter {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append(" value='").append(value).append("'");
		return buffer.toString();
	}
	
	/**
	 * Fills in a default driver class only when no Java type is set and a type name exists. The
	 * OracleTypes CHAR, NUMBER, DATE and ARRAY map to their oracle.sql classes. The result is
	 * stored, so it is computed once.
	 */
	public String getOraJavaTypeName() {
		if( super.getOraJavaTypeName()==null && getOraTypeName()!=null ) {
			switch (getOraType()) {
				case OracleTypes.CHAR:
					setOraJavaTypeName("oracle.sql.CHAR");
					break;
				case OracleTypes.NUMBER:
					setOraJavaTypeName("oracle.sql.NUMBER");
					break;
				case OracleTypes.DATE:
					setOraJavaTypeName("oracle.sql.DATE");
					break;
				case OracleTypes.ARRAY:
					setOraJavaTypeName("oracle.sql.ARRAY");
					break;
			}
		}
		return super.getOraJavaTypeName();
	}

}
