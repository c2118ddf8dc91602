/*
 * An ITransaction to which further transactions are registered one at a time.
 */
package ar.com.zenremex.sam;

public interface ITransactionChain extends ITransaction {
	public void registerTransaction(ITransaction transaction);
}
