/*
 * Checked exception built on GeneralException, so any catch of GeneralException also catches it;
 * its four constructors pass the message and cause upward unchanged.
 */
package ar.com.zenremex.sam;

/**
 * Thrown when a transaction or its configuration fails.
 */
public class TransactionException extends ar.com.zenremex.GeneralException {
	public TransactionException() {
		super();
	}

	public TransactionException(String pMessage) {
		super(pMessage);
	}

	public TransactionException(String pMessage,
	                          Throwable pCause) {
		super(pMessage,pCause);
	}

	public TransactionException(Throwable pCause) {
		super(pCause);
	}

}
