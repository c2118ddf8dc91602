/*
 * Stand-in for the outside library's ar.org.bbva.pki.MyKeyAndCertificate, which no registry
 * serves: reads a PEM file holding an optional PKCS#8 private key and a certificate chain.
 */
package ar.org.bbva.pki;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyKeyAndCertificate {

	private static final Pattern KEY = Pattern.compile(
			"-----BEGIN PRIVATE KEY-----([^-]*)-----END PRIVATE KEY-----");

	private PrivateKey privateKey;

	private X509Certificate[] certificateChain;

	public MyKeyAndCertificate(String fileName) throws IOException, GeneralSecurityException {
		String pem = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.US_ASCII);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		certificateChain = cf.generateCertificates(
				new ByteArrayInputStream(pem.replaceAll(KEY.pattern(), "").getBytes(StandardCharsets.US_ASCII)))
				.toArray(new X509Certificate[0]);
		Matcher m = KEY.matcher(pem);
		if (m.find()) {
			byte[] der = Base64.getMimeDecoder().decode(m.group(1));
			String algorithm = certificateChain.length > 0
					? certificateChain[0].getPublicKey().getAlgorithm() : "RSA";
			privateKey = KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(der));
		}
	}

	/**
	 * @return the private key, or null when the file holds certificates only.
	 */
	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * @return the certificates of the file, the key's own first.
	 */
	public X509Certificate[] getCertificateChain() {
		return certificateChain;
	}
}
