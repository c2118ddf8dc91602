package ar.com.zenremex.sam.converter.converters;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A bean convertion spec is used to specify how to convert a bean of a source
 * class to a bean of a target class.
 */
public class BeanConvertionSpec {
	/**
	 * Property specs are applied in this order, so later ones may overwrite earlier targets.
	 */
	private List propSpecs = new Vector();
	private String srcTypeName;
	private String tgtTypeName;
	
	public BeanConvertionSpec() {
		super();
	}
	
	/**
	 * Constructs a <code>BeanConvertionSpec</code> with the specified src 
	 * type class and taget type class. 
	 */
	public BeanConvertionSpec(Class source, Class target) {
		// Uses Class.getName(), matching the keys BeanConverter looks up; nested classes appear as
		// "a.Outer$Inner".
		this( source.getName(), target.getName() );
	}
	
	/**
	 * Constructs a <code>BeanConvertionSpec</code> with the specified src 
	 * class name and taget class name. 
	 */
	public BeanConvertionSpec(String sourceTypeName, String targetTypeName) {
		// Both names are required before registration because they become Hashtable keys. Changing
		// them afterwards does not move a registered spec.
		this.setSrcTypeName( sourceTypeName );
		this.setTgtTypeName( targetTypeName );
	}
	
	public void setSrcTypeName(String string) {
		srcTypeName = string;
	}

	public String getSrcTypeName() {
		return srcTypeName;
	}

	public void setTgtTypeName(String string) {
		tgtTypeName = string;
	}

	public String getTgtTypeName() {
		return tgtTypeName;
	}

	public void setPropConvertionSpec(List propSpecs) {
		// The given list is kept, not copied, so later changes to it affect this spec. A null list
		// makes convert and addPropConvertionSpec fail.
		this.propSpecs = propSpecs;
	}

	/**
	 * @return a list of <code>PropConvertionSpec</code>
	 */
	public List getPropConvertionSpec() {
		return propSpecs;
	}
	
	/**
	 * Adds a new property convertion specification to this bean convertion spec.
	 */
	public void addPropConvertionSpec(PropConvertionSpec pce) {
		propSpecs.add( pce );
	}
	

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[BeanConvertionSpec");
		buffer.append(" tgtTypeName: ").append( tgtTypeName);
		buffer.append(" srcTypeName: ").append( srcTypeName ).append(" ");
		
		Iterator iter = propSpecs.iterator();
		while (iter.hasNext()) {
			PropConvertionSpec pce = (PropConvertionSpec) iter.next();
			buffer.append("<").append( pce ).append(">");
		}
		buffer.append("]");
		return buffer.toString();
	}
}
