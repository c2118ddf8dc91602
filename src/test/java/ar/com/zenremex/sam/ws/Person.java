package ar.com.zenremex.sam.ws;

/**
 * A bean of the test web services.
 */
public class Person {
	private String name;
	private int age;
	private Person friend;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getAge() { return age; }
	public void setAge(int age) { this.age = age; }
	public Person getFriend() { return friend; }
	public void setFriend(Person friend) { this.friend = friend; }
}
