package ar.com.zenremex.sam.struts;

import ar.com.zenremex.GeneralException;

/**
 * Thrown when a request does not carry the valid transaction token of its session.
 */
public class InvalidTokenException extends GeneralException {
	public InvalidTokenException(String pMessage) {
		super(pMessage);
	}

}
