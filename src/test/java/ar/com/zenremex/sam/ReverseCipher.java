package ar.com.zenremex.sam;

import ar.com.zenremex.sam.ds.IDataSourceCipher;

/**
 * The application's password cipher of the test SAM: the text reversed.
 */
public class ReverseCipher implements IDataSourceCipher {
	public void init() {
	}

	public String decrypt(String encryptedPassword) {
		return new StringBuffer(encryptedPassword).reverse().toString();
	}

	public String encrypt(String due) {
		return decrypt(due);
	}
}
