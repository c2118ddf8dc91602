package ar.com.zenremex.sam.converter;

/**
 * A convertion mapping is a 1 to 1 relation between two types, a source and a 
 * target.
 */
public class ConvertionMapping {
	/**
	 * Both names must be non-null before the mapping is registered, since they become Hashtable
	 * keys.
	 */
	private String source;
	private String target;
	
	public ConvertionMapping() {
		// The cast selects the String constructor; a plain this(null, null) would be ambiguous
		// between the two overloads.
		this( (String) null, null );
	}

	/**
	 * Constructs a mapping with the specified source class and target
	 * class.
	 */
	public ConvertionMapping(Class src, Class tgt) {
		// Names come from Class.getName(), the form the manager looks up, e.g.
		// "[Ljava.lang.Integer;" for Integer[] and "int" for int.
		this.setSource( src.getName() );
		this.setTarget( tgt.getName() );
	}
	
	/**
	 * Constructs a mapping with the specified source type name and target
	 * type name.
	 */
	public ConvertionMapping(String srcTypeName, String tgtTypeName) {
		super();
		this.setSource( srcTypeName );
		this.setTarget( tgtTypeName );
	}

	public void setSource(String object) {
		source = object;
	}

	public String getSource() {
		return source;
	}

	public void setTarget(String object) {
		target = object;
	}

	public String getTarget() {
		return target;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{ConvertionMapping");
			buffer.append(" source=").append(source);
			buffer.append(", target=").append(target);
		buffer.append("}");
		return buffer.toString();
	}
	
}
