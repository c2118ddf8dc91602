/*
 * An ITransaction that names a target manager and a target transaction within it.
 */
package ar.com.zenremex.sam;

public interface ITransactionReference extends ITransaction {
	public String getTargetManagerName();
	public String getTargetTransactionName();
}
