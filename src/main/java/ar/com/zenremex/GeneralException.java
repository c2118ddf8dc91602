/*
 * Checked exception offering the four usual Exception constructors, each passing its message and
 * cause unchanged to Exception.
 */
package ar.com.zenremex;

/**
 * Base checked exception of the framework.
 */
public class GeneralException extends Exception {
	public GeneralException() {
		super();
	}

	public GeneralException(String pMessage) {
		super(pMessage);
	}

	public GeneralException(String pMessage,
	                          Throwable pCause) {
		super(pMessage,pCause);
	}

	public GeneralException(Throwable pCause) {
		super(pCause);
	}

}
