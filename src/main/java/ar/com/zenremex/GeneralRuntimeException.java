/*
 * Unchecked counterpart of GeneralException: four constructors pass the message and cause
 * unchanged to RuntimeException, so callers need not declare it.
 */
package ar.com.zenremex;

/**
 * Base unchecked exception of the framework.
 */
public class GeneralRuntimeException extends RuntimeException {
	public GeneralRuntimeException() {
		super();
	}

	public GeneralRuntimeException(String pMessage) {
		super(pMessage);
	}

	public GeneralRuntimeException(String pMessage,
	                          Throwable pCause) {
		super(pMessage,pCause);
	}

	public GeneralRuntimeException(Throwable pCause) {
		super(pCause);
	}

}
