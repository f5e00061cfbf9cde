/*
 * Builds a small XML document and signs it in place with a freshly generated RSA key, with a
 * KeyInfo that names a certificate only by issuer name and serial number. It expects
 * SignatureValidator to report the signature unverified. The signature is otherwise well formed,
 * so the test isolates the case where no certificate or public key travels with it.
 */
package jalderio.ae.xml.validator;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;

public class SignatureValidatorTest {

	@Test
	public void aSignatureNamingItsCertificateOnlyByIssuerSerialIsNotVerified() throws Exception {
		DocumentBuilderFactory builders = DocumentBuilderFactory.newInstance();
		builders.setNamespaceAware(true);
		Document document = builders.newDocumentBuilder().newDocument();
		document.appendChild(document.createElement("CardStatusResponse")).appendChild(document.createElement("Status")).setTextContent("Success");
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		KeyInfoFactory keyInfos = factory.getKeyInfoFactory();
		// Reference URI "" covers the whole document, and the enveloped transform leaves the
		// Signature element out of the digest, so the Signature can be appended to the root it
		// signs. The X509Data holds only an issuer and serial, with no certificate.
		factory.newXMLSignature(
				factory.newSignedInfo(factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
						factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
						List.of(factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256, null),
								List.of(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null))),
				keyInfos.newKeyInfo(List.of(keyInfos.newX509Data(List.of(keyInfos.newX509IssuerSerial("CN=VG Response Signing", BigInteger.ONE))))))
				.sign(new DOMSignContext(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate(), document.getDocumentElement()));
		// Serializes the signed document to bytes, the form SignatureValidator is constructed
		// from.
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));
		assertFalse(new SignatureValidator(xml.toByteArray()).verifySignature());
	}
}
