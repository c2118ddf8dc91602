/*
 * A TransactionException subtype whose four constructors each pass message, cause, both or neither
 * straight to the superclass.
 */
package ar.com.zenremex.sam;

public class RowsLimitException extends TransactionException {
	public RowsLimitException() {
		super();
	}

	public RowsLimitException(String pMessage) {
		super(pMessage);
	}

	public RowsLimitException(String pMessage,
	                          Throwable pCause) {
		super(pMessage,pCause);
	}

	public RowsLimitException(Throwable pCause) {
		super(pCause);
	}

}
