package ar.com.zenremex.sam.ds;

import ar.com.zenremex.GeneralRuntimeException;

/**
 * init is called once at registration. decrypt runs on every password read, so it must give the
 * same result each time.
 */
public interface IDataSourceCipher {

	/**
	 * Inicia el cifrador
	 */
	public void init() throws GeneralRuntimeException;

	/**
	 * Decodifica un String
	 * 
	 * @param encryptedPassword
	 */
	public String decrypt(String encryptedPassword) throws GeneralRuntimeException;

	/**
	 * Codifica un String
	 * 
	 * @param due
	 */
	public String encrypt(String due) throws GeneralRuntimeException;
}
