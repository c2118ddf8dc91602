/*
 * A bean passed to and from the test services; it holds a nested Person and a nicknames array.
 */
package ar.com.zenremex.sam.ws;

import javax.xml.namespace.QName;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;

/**
 * A bean of the test web services.
 */
public class Person {
	private String name;
	private int age;
	private Person friend;
	private String[] nicknames;

	// the nicknames go as repeated elements, not as a SOAP array
	private static final TypeDesc TYPE = new TypeDesc(Person.class);

	static {
		// The field name, an element name in no namespace, the xsd:string type and an unbounded
		// maxOccurs make up the description of the nicknames field.
		ElementDesc nicknames = new ElementDesc();
		nicknames.setFieldName("nicknames");
		nicknames.setXmlName(new QName("", "nicknames"));
		nicknames.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
		nicknames.setMaxOccursUnbounded(true);
		TYPE.addFieldDesc(nicknames);
	}

	/**
	 * Axis's bean serializer and deserializer look up this static method by name to find the type
	 * description.
	 */
	public static TypeDesc getTypeDesc() { return TYPE; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getAge() { return age; }
	public void setAge(int age) { this.age = age; }
	public Person getFriend() { return friend; }
	public void setFriend(Person friend) { this.friend = friend; }
	public String[] getNicknames() { return nicknames; }
	public void setNicknames(String[] nicknames) { this.nicknames = nicknames; }
}
