package ar.com.zenremex.sam.converter.converters;

/**
 * Maps one source property, or "this" for the whole source bean, onto one target property.
 */
public class PropConvertionSpec {
	private String srcProp;
	private String tgtProp;
	/**
	 * When set, this string is written instead of reading srcProp. It is converted through the
	 * manager if the target type differs, e.g. "10" into an int property.
	 */
	private String value;

	/**
	 * Default constructor. 
	 */
	public PropConvertionSpec() {
		// Leaves both names null, so convert fails until tgtProp and either srcProp or value are
		// set.
		this(null, null);
	}

	/**
	 * Constructs a <code>PropConvertionSpec</code> specification with the specified
	 * source and target properties.
	 */
	public PropConvertionSpec(String src, String tgt) {
		this.setSrcProp( src );
		this.setTgtProp( tgt );
	}
	
	/**
	 * Sets the source property name.
	 */
	public void setSrcProp(String srcProp) {
		this.srcProp = srcProp;
	}

	/**
	 * @return the source property name.
	 */
	public String getSrcProp() {
		return srcProp;
	}

	/**
	 * @param tgtProp The target property to set.
	 */
	public void setTgtProp(String tgtProp) {
		this.tgtProp = tgtProp;
	}

	/**
	 * @return Returns the tgtProp.
	 */
	public String getTgtProp() {
		return tgtProp;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{PropConvertionSpec");
			buffer.append(" srcProp=").append(srcProp);
			buffer.append(", tgtProp=").append(tgtProp);
			buffer.append(", value=").append(value);
		buffer.append("}");
		return buffer.toString();
	}
}
