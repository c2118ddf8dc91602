package ar.com.zenremex.sam.ws.fe.converters;

/**
 * A single output value with the name it is written under.
 */
public class GenericSingleValueHolder {

	private Object name;

	private Object value;

	public GenericSingleValueHolder(Object name, Object value) {
		this.name = name;
		this.value = value;
	}

	public Object getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

}
