/*
 * Plain bean for the bank tests: the account's id, owner and balance, plus amount and min, which
 * are named like the P_AMOUNT and P_MIN inputs of the database procedures.
 */
package ar.com.zenremex.sam;

import java.math.BigDecimal;

public class Account {
	private Integer id;
	private String owner;
	private BigDecimal balance;
	private BigDecimal amount;
	private BigDecimal min;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getOwner() { return owner; }
	public void setOwner(String owner) { this.owner = owner; }
	public BigDecimal getBalance() { return balance; }
	public void setBalance(BigDecimal balance) { this.balance = balance; }
	public BigDecimal getAmount() { return amount; }
	public void setAmount(BigDecimal amount) { this.amount = amount; }
	public BigDecimal getMin() { return min; }
	public void setMin(BigDecimal min) { this.min = min; }
}
