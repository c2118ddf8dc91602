package ar.com.zenremex.sam.jdbc;

/**
 * An input parameter of a statement. A fixed value, when set, is bound instead of the value read
 * from the caller's parameter.
 */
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

}
