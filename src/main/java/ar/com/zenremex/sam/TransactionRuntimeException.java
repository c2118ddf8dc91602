package ar.com.zenremex.sam;

/**
 * Unchecked failure of a transaction or of the framework's plumbing.
 */
public class TransactionRuntimeException extends ar.com.zenremex.GeneralRuntimeException {
	public TransactionRuntimeException() {
		super();
	}

	public TransactionRuntimeException(String pMessage) {
		super(pMessage);
	}

	public TransactionRuntimeException(String pMessage,
	                          Throwable pCause) {
		super(pMessage,pCause);
	}

	public TransactionRuntimeException(Throwable pCause) {
		super(pCause);
	}

}
