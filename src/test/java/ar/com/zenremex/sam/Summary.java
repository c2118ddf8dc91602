/*
 * Bean that the BANK manager's converters build from an Account: owner and balance as text, a kind
 * tag, and the source account itself.
 */
package ar.com.zenremex.sam;

public class Summary {
	private String owner;
	private String balance;
	private String kind;
	// typed wider than the Account it holds
	private Object account;

	public String getOwner() { return owner; }
	public void setOwner(String owner) { this.owner = owner; }
	public String getBalance() { return balance; }
	public void setBalance(String balance) { this.balance = balance; }
	public String getKind() { return kind; }
	public void setKind(String kind) { this.kind = kind; }
	public Object getAccount() { return account; }
	public void setAccount(Object account) { this.account = account; }
}
