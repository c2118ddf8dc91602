package ar.com.zenremex.sam.list;

/**
 * A named input or output of a ListTransactionWrapper.
 */
public class ListTransactionParameter {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return "name='" + name + "'";
	}

}
