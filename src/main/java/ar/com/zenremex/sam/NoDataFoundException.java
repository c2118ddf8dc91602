package ar.com.zenremex.sam;

import java.sql.SQLException;

/**
 * Thrown when the database reports that no data was found (Oracle error 1403).
 */
public class NoDataFoundException extends TransactionException {
	public NoDataFoundException(String pMessage,
	                          SQLException pCause) {
		super(pMessage,pCause);
	}

}
