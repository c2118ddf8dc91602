/*
 * Stand-in for the IAIK JCE provider, which no registry serves: it registers a provider under the
 * IAIK name and offers no algorithms of its own, so the JDK's providers do the crypto.
 */
package iaik.security.provider;

import java.security.Provider;
import java.security.Security;

public class IAIK extends Provider {

	public IAIK() {
		super("IAIK", 1.0, "Stand-in provider; the JDK's providers do the crypto");
	}

	/**
	 * Registers the provider at the end of the JDK's list, once.
	 */
	public static void addAsJDK14Provider() {
		addAsProvider();
	}

	/**
	 * Registers the provider at the end of the provider list, once.
	 */
	public static void addAsProvider() {
		if (Security.getProvider("IAIK") == null) {
			Security.addProvider(new IAIK());
		}
	}
}
