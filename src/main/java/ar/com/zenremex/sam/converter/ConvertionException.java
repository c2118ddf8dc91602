package ar.com.zenremex.sam.converter;

/**
 * Thrown when a value cannot be converted to the requested type.
 */
public class ConvertionException extends ar.com.zenremex.sam.TransactionException {
	public ConvertionException() {
		super();
	}

	public ConvertionException(String pMessage) {
		super(pMessage);
	}

	public ConvertionException(String pMessage,
	                          Throwable pCause) {
		super(pMessage,pCause);
	}

	public ConvertionException(Throwable pCause) {
		super(pCause);
	}

}
