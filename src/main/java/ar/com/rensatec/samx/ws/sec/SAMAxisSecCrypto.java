package ar.com.rensatec.samx.ws.sec;

import java.io.IOException;
import java.security.KeyStore;
import java.util.Properties;

import org.apache.ws.security.components.crypto.CredentialException;
import org.apache.ws.security.components.crypto.Merlin;

/**
 * The WSS4J crypto of SAMAxisSecConfigurationFactory: a Merlin crypto whose keystore is the
 * in-memory KeyStore that the factory puts under "org.apache.ws.security.crypto.merlin.file",
 * instead of a keystore file.
 */
public class SAMAxisSecCrypto extends Merlin {

	private static final String KEYSTORE = "org.apache.ws.security.crypto.merlin.file";

	public SAMAxisSecCrypto(Properties properties) throws CredentialException, IOException {
		this(properties, SAMAxisSecCrypto.class.getClassLoader());
	}

	public SAMAxisSecCrypto(Properties properties, ClassLoader loader) throws CredentialException, IOException {
		// the KeyStore is not a String, so Merlin finds no file and starts with an empty store
		super(properties, loader);
		setKeyStore((KeyStore) properties.get(KEYSTORE));
	}
}
