package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HexFormat;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.After;
import org.junit.Test;

/** The jobs that go through the VG, on pcscd with the card and VG stand-ins. */
public class VgJobsTest {
	/**
	 * The decoded bytes are what verifies and assertCadesOfData expect to be signed.
	 */
	private static final String DATA = Base64.getEncoder().encodeToString("document to sign".getBytes(StandardCharsets.UTF_8));

	@After
	public void restore() throws Exception {
		Hosts.call("setEncryptParameters true");
		Hosts.remove();
	}

	private static String start(String... overrides) throws Exception {
		String url = Hosts.vg().url();
		Hosts.insert(overrides);
		Hosts.call("Initialize");
		Hosts.call("setRelativeCertPath " + url + "certs");
		return url;
	}

	@Test
	public void cardStatusIsTheSignedAnswerOfTheVg() throws Exception {
		String url = start();
		// The answer is MIME Base64 of the VG's signed XML.
		String xml = new String(Base64.getMimeDecoder().decode(Hosts.call("CardStatus " + url)), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<Status>Success</Status><UserIDN>784197512345671</UserIDN>") && xml.contains("SignatureValue"));
	}

	@Test
	public void readWithCardStatusCheckVerifiesTheAnswerAndItsChain() throws Exception {
		String url = start();
		String tmpdir = System.getProperty("java.io.tmpdir");
		// tmpdir points at a fresh folder during the read and is restored in finally, so the saved
		// chain can be found below.
		Path temp = Files.createTempDirectory("eida");
		System.setProperty("java.io.tmpdir", temp.toString());
		try {
			assertEquals("", Hosts.call("ReadPublicData true true true true true true " + url));
		} finally {
			System.setProperty("java.io.tmpdir", tmpdir);
		}
		assertTrue("the chain is kept inside the temp folder", Files.isRegularFile(temp.resolve("eidacert").resolve("TechnicalCA.cer")));
		assertEquals("Ahmed Mohammed Ali", Hosts.call("GetFullName"));
		// An empty quoted URL gives -603.
		assertEquals("-603", Hosts.call("ReadPublicData true true true true true true \"\""));
		Hosts.vg().tamperResponses = true;
		assertEquals("-604", Hosts.call("ReadPublicData true true true true true true " + url));
		// Hosts.vg() turns tampering back off before the add, so this read fails only on the
		// revoked entry.
		Hosts.vg().revoked.add("1122334455667788");
		assertEquals("-608", Hosts.call("ReadPublicData true true true true true true " + url));
		// A Page that never got setRelativeCertPath gives -600; its window is disposed afterwards.
		Page withoutCertPath = new Page();
		withoutCertPath.call("Initialize");
		assertEquals("-600", withoutCertPath.call("ReadPublicData true true true true true true " + url));
		withoutCertPath.getFrame().dispose();
	}

	@Test
	public void pkiAuthenticationByPinWithOrWithoutEncryptedParameters() throws Exception {
		String url = start();
		assertEquals("Success;UserIDN=784197512345671", Hosts.call("PKIAuthenticate " + url + " 1234"));
		Hosts.call("setEncryptParameters false");
		// With encryption off the SP challenge is echoed back after the user IDN.
		assertEquals("Success;UserIDN=784197512345671;SPChallenge=c3A=", Hosts.call("PKIAuthenticateWithSPChallenge " + url + " 1234 c3A="));
		assertEquals("-100", Hosts.call("PKIAuthenticate " + url + " \"\""));
	}

	@Test
	public void wrongPinsCountDownThenBlock() throws Exception {
		String url = start();
		// Card starts at 5 tries and answers 63Cx with x tries left, shown as -352 minus x: -356
		// down to -353, then 0 blocks it (6983, shown as -81).
		for (String expected : new String[] { "-356", "-355", "-354", "-353", "-81", "-81" }) {
			assertEquals(expected, Hosts.call("PKIAuthenticate " + url + " 9999"));
		}
		// Card checks the counter before the PIN, so a blocked card refuses even 1234.
		assertEquals("-81", Hosts.call("PKIAuthenticate " + url + " 1234"));
	}

	@Test
	public void anOddLengthPinIsComparedToItsLastDigit() throws Exception {
		// packPin fills the last half-byte with F, so 13579 packs to 13 57 9F and 13570 to 13 57
		// 0F.
		String url = start("pin=13579");
		assertEquals("-356", Hosts.call("PKIAuthenticate " + url + " 13570"));
		assertEquals("Success;UserIDN=784197512345671", Hosts.call("PKIAuthenticate " + url + " 13579"));
	}

	@Test
	public void signaturesVerifyWithTheCardCertificates() throws Exception {
		String url = start();
		assertTrue(verifies(Hosts.call("SignData " + url + " 1234 " + DATA), Hosts.call("GetSignCertificate")));
		assertTrue(verifies(Hosts.call("SignChallenge " + url + " 1234 " + DATA), Hosts.call("GetAuthCertificate")));
	}

	private static X509Certificate certificate(String hex) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(HexFormat.ofDelimiter(" ").parseHex(hex)));
	}

	private static boolean verifies(String signature, String certificateHex) throws Exception {
		// Card.sign only takes a SHA-1 DigestInfo and pads it with PKCS#1 v1.5, which SHA1withRSA
		// verifies.
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(certificate(certificateHex));
		verifier.update(Base64.getDecoder().decode(DATA));
		return verifier.verify(Base64.getMimeDecoder().decode(signature));
	}

	@Test
	public void cadesSignatureComesInChunksOf200() throws Exception {
		String url = start();
		String chunks = Hosts.call("SignPdf " + url + " 1234 " + DATA + " 1.2.3.4");
		// All chunks before the last newline must be exactly 200 characters.
		for (String chunk : chunks.substring(0, chunks.lastIndexOf('\n')).split("\n")) {
			assertEquals(200, chunk.length());
		}
		X509Certificate sign = certificate(Hosts.call("GetSignCertificate"));
		assertCadesOfData(chunks.replace("\n", ""), sign);
		// SignPdfOld gives an unchunked CAdES of the same data.
		assertCadesOfData(Hosts.call("SignPdfOld " + url + " 1234 " + DATA + " 1.2.3.4"), sign);
	}

	/** The CAdES holds the data and names the certificate, whose public key verifies its signer. */
	private static void assertCadesOfData(String cades, X509Certificate certificate) throws Exception {
		CMSSignedData signed = new CMSSignedData(Base64.getDecoder().decode(cades));
		assertArrayEquals(Base64.getDecoder().decode(DATA), (byte[]) signed.getSignedContent().getContent());
		// Only the first signer is checked.
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		assertTrue("names the certificate", signer.getSID().match(new JcaX509CertificateHolder(certificate)));
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate.getPublicKey())));
	}

	@Test
	public void anUnreachableVgIsReported() throws Exception {
		start();
		// Nothing is expected to listen on port 1, so the connection fails and the job reports
		// -1010.
		assertEquals("-1010", Hosts.call("CardStatus http://127.0.0.1:1/"));
	}
}
