package ar.com.zenremex.sam.ora;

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
	 * Fills in a default driver class only when no Java type is set and a type name exists. Codes
	 * 1, 2, 91 and 2003 map to CHAR, NUMBER, DATE and ARRAY. The result is stored, so it is
	 * computed once.
	 */
	public String getOraJavaTypeName() {
		if( super.getOraJavaTypeName()==null && getOraTypeName()!=null ) {
			switch (getOraType()) {
				case 1:
					setOraJavaTypeName("oracle.sql.CHAR");
					break;
				case 2:
					setOraJavaTypeName("oracle.sql.NUMBER");
					break;
				case 91:
					setOraJavaTypeName("oracle.sql.DATE");
					break;
				case 2003:
					setOraJavaTypeName("oracle.sql.ARRAY");
					break;
			}
		}
		return super.getOraJavaTypeName();
	}

}
