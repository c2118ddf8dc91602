/*
 * Runs Axis web service calls protected by WS-Security from a client SAM against a local
 * AxisServer. Setup uses keytool to make a JKS server store that trusts the client's certificate
 * and a PKCS12 client store, then writes the client key and the server certificate as PEM files.
 * Per-manager properties with the prefixes TOKEN, WRONG, SIGN and ENCRYPT go to
 * SAMAxisSecConfiguration before the SAM from sam/sam-sec.xml is read. The tests then call greet
 * through each manager and check a valid token, a wrong password, a missing header, a signature,
 * an encrypted body, and that the keyless manager PLAIN gets no security factory.
 */
package ar.com.rensatec.samx.ws.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.factory.SAMReference;
import ar.com.zenremex.sam.ws.AxisServer;
import ar.com.zenremex.sam.ws.WSAbstractTransaction;
import ar.com.zenremex.sam.ws.WSTransactionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import org.apache.axis.Handler;
import org.apache.axis.SimpleChain;
import org.apache.ws.axis.security.WSDoAllSender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WSSecurityTest {

	private static final String DIR = "target/wss/";

	private static AxisServer server;

	private static IServiceAccessManager sam;

	/**
	 * Runs the JDK's keytool with the arguments split on single spaces, so no argument may contain
	 * a space; a nonzero exit fails setup.
	 */
	private static void keytool(String args) throws Exception {
		Process p = new ProcessBuilder((System.getProperty("java.home") + "/bin/keytool " + args).split(" "))
				.inheritIO().start();
		assertEquals(0, p.waitFor());
	}

	/**
	 * PEM text: the DER bytes in MIME Base64, which wraps lines at 76 characters, between BEGIN
	 * and END lines of the given type.
	 */
	private static String pem(String type, byte[] der) {
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type + "-----\n";
	}

	@BeforeClass
	public static void start() throws Exception {
		new File(DIR).mkdirs();
		// Old stores are deleted first, because -genkeypair fails when the alias already exists in
		// a store.
		new File(DIR + "server.jks").delete();
		new File(DIR + "client.p12").delete();
		String server = "-keystore " + DIR + "server.jks -storetype JKS -storepass secret";
		String client = "-keystore " + DIR + "client.p12 -storetype PKCS12 -storepass clientpw";
		keytool("-genkeypair -alias server -keyalg RSA -keysize 2048 -validity 2 -dname CN=server -keypass secret " + server);
		keytool("-genkeypair -alias client -keyalg RSA -keysize 2048 -validity 2 -dname CN=client " + client);
		keytool("-exportcert -alias client -file " + DIR + "client.cer " + client);
		// The server store trusts the client's certificate, so it can verify what the client
		// signs.
		keytool("-importcert -noprompt -alias client -file " + DIR + "client.cer " + server);
		// The server's certificate as PEM is the key that the ENCRYPT manager encrypts for.
		keytool("-exportcert -rfc -alias server -file " + DIR + "server.pem " + server);
		// the client's key and certificate as one PEM file
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(new FileInputStream(DIR + "client.p12"), "clientpw".toCharArray());
		FileWriter out = new FileWriter(DIR + "client.pem");
		// getEncoded of the RSA private key gives PKCS#8 bytes, which match the PRIVATE KEY
		// header.
		out.write(pem("PRIVATE KEY", p12.getKey("client", "clientpw".toCharArray()).getEncoded()));
		out.write(pem("CERTIFICATE", p12.getCertificate("client").getEncoded()));
		out.close();

		Properties props = new Properties();
		// Each key is prefixed with a transaction manager's name, so each prefix configures only
		// the calls of that manager.
		props.setProperty("TOKEN.samAxisSec.out.action", "UsernameToken");
		props.setProperty("TOKEN.samAxisSec.user", "ann");
		props.setProperty("TOKEN.samAxisSec.password", "annpw");
		props.setProperty("WRONG.samAxisSec.out.action", "UsernameToken");
		props.setProperty("WRONG.samAxisSec.user", "ann");
		// Same user with a password that differs from the one ServerPasswords gives ann, so the
		// server rejects the token.
		props.setProperty("WRONG.samAxisSec.password", "guess");
		props.setProperty("SIGN.samAxisSec.out.action", "Signature");
		props.setProperty("SIGN.samAxisSec.user", "ann");
		props.setProperty("SIGN.samAxisSec.password", "keypw");
		props.setProperty("SIGN.samAxisSec.signCert", DIR + "client.pem");
		props.setProperty("ENCRYPT.samAxisSec.out.action", "Encrypt");
		props.setProperty("ENCRYPT.samAxisSec.user", "ann");
		props.setProperty("ENCRYPT.samAxisSec.password", "keypw");
		props.setProperty("ENCRYPT.samAxisSec.encryptCert", DIR + "server.pem");
		SAMAxisSecConfiguration.getInstance(props);

		WSSecurityTest.server = new AxisServer("/wss/server-config.wsdd");
		Properties samProps = new Properties();
		samProps.setProperty("filename", "sam/sam-sec.xml");
		// The secured test SAM, whose managers TOKEN, WRONG, PLAIN, SIGN and ENCRYPT are the ones
		// the tests call.
		SAMReference.setProperties(samProps);
		sam = SAMReference.getSAM();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private static String greet(String manager, String service) throws Exception {
		// Each call gets a new context for ann and carries the named service's endpoint in its
		// parameters, so one manager can reach different services.
		IContext ctx = sam.getContextManager().createContext("ann", new HashMap());
		Map params = new HashMap();
		params.put("name", "Ann");
		params.put(WSAbstractTransaction.MD_ENDPOINT, server.url(service));
		// The transaction is named manager.greet, and its greeting output is read back from the
		// same parameter map.
		sam.execute(manager + ".greet", ctx, params);
		return (String) params.get("greeting");
	}

	@Test
	public void sendsAUsernameToken() throws Exception {
		assertEquals("Hello Ann", greet("TOKEN", "Token"));
		try {
			greet("WRONG", "Token");
			fail();
		} catch (WSTransactionException e) {
			// The fault string is also the assertion message, so a failure shows the server's
			// actual reply.
			assertTrue(e.getFaultString(), e.getFaultString().contains("security token could not be authenticated"));
		}
		// the server refuses a request that carries no token
		try {
			greet("PLAIN", "Token");
			fail();
		} catch (WSTransactionException e) {
			assertTrue(e.getFaultString(), e.getFaultString().contains("Request does not contain required Security header"));
		}
	}

	@Test
	public void signsTheRequest() throws Exception {
		assertEquals("Hello Ann", greet("SIGN", "Signed"));
	}

	@Test
	public void encryptsTheBodyForTheServer() throws Exception {
		assertEquals("Hello Ann", greet("ENCRYPT", "Encrypted"));
	}

	@Test
	public void keepsAxisPlainConfigurationWithoutKeys() throws Exception {
		// A manager with no security keys gets null and so keeps Axis's plain client
		// configuration, while a configured manager gets the security factory.
		assertNull(SAMAxisSecConfiguration.newFactory(sam.getTransactionManager("PLAIN")));
		assertTrue(SAMAxisSecConfiguration.newFactory(sam.getTransactionManager("SIGN")) instanceof SAMAxisSecConfigurationFactory);
		assertEquals("Hello Ann", greet("PLAIN", "Bank"));
		// without a prefix, the keys are read as they are
		Properties plain = new Properties();
		plain.setProperty("samAxisSec.out.action", "UsernameToken");
		Handler[] request = ((SimpleChain) new SAMAxisSecConfigurationFactory(null, plain).getClientEngineConfig()
				.getGlobalRequest()).getHandlers();
		// With an out action set, the last handler of the global request chain is the WS-Security
		// sender.
		assertTrue(request[request.length - 1] instanceof WSDoAllSender);
	}
}
