/*
 * Loads a self-signed certificate from a PKCS12 keystore on disk. It expects TrustAllManager to
 * reject it as a one-element server chain and to refuse the loopback host name with a null
 * session.
 */
package jalderio.ae.sm.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class TrustAllManagerTest {

	@Test
	public void anUnknownChainAndAnyHostNameAreRefused() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// The path is relative to the working directory, so the test must run where the stubs
		// directory is.
		try (FileInputStream in = new FileInputStream("stubs/keys/standins.p12")) {
			keyStore.load(in, "standin".toCharArray());
		}
		X509Certificate selfSigned = (X509Certificate) keyStore.getCertificate("technicalca");
		TrustAllManager manager = new TrustAllManager();
		assertThrows(CertificateException.class, () -> manager.checkServerTrusted(new X509Certificate[] { selfSigned }, "RSA"));
		assertFalse(manager.verify("127.0.0.1", null));
	}
}
