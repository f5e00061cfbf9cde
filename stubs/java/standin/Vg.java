/*
 * Each request is parsed by handle into a map from its URL-encoded-looking body (values are not
 * percent-decoded, and base64 turns spaces back into plus signs) and passed, with a per-cookie
 * session map, to act, which dispatches on Action. Any exception gives the answer "-500". Actions
 * depend on state left by earlier ones in the same session: GenerateChallenge must come before
 * GenerateCipheredPIN and CheckCardStatus, and is what CompleteAuthentication verifies against;
 * PkiMutualAuthentication must come before PkiGenerateSessionKeys, which must come before
 * PkiBuildSMCommand; MatchOnServer must succeed before PkiBuildSMResetCommand; and PrepareCades
 * must come before SignCades. CloseSMContexts empties the session.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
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

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the validation gateway (VG) server: an HTTP server on 127.0.0.1 that answers the
 * actions SmServiceClient posts (Action=NAME&key=value...) from what it is sent, with the card
 * rule it shares with the card stand-in (SharedRule), and serves the certificates of its response
 * signing chain under /certs/. Errors answer "-NNN" with an ExceptionCodes value. Each client
 * gets a session through a cookie.
 *
 * Run: Vg [PORT] (default 8765, or -Dvg.port). -Dvg.revoked=CSN,... names cards it refuses.
 */
public final class Vg {
	// ExceptionCodes values the stand-in answers with
	private static final String CARD_NOT_GENUINE = "-518", MATCH_FAILED = "-507", SIGNATURE_INVALID = "-524",
			PKI_MUTUAL_AUTH_FAILED = "-530", DECRYPT_DATA_ERROR = "-532", PKI_BUILD_SM_COMMAND_FAILED = "-533",
			CHALLENGE_NULL = "-514", PARAMS_NULL = "-515";
	private static final Map<String, String> CERTIFICATES = Map.of("VGResponseSigning.cer", "vgresponsesigning",
			"JaldeRioServers.cer", "jalderioservers", "TechnicalCA.cer", "technicalca");

	/** Card serial numbers (hex) whose status the VG reports as not valid. */
	public final Set<String> revoked = ConcurrentHashMap.newKeySet();
	/** Alters each signed card-status answer after signing it. */
	public volatile boolean tamperResponses;
	private final Map<String, Map<String, byte[]>> sessions = new ConcurrentHashMap<>();
	private final KeyStore keyStore = SharedRule.keyStore();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;

	public Vg(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/certs/") && CERTIFICATES.containsKey(path.substring(7))) {
				byte[] certificate = SharedRule.certificate(keyStore, CERTIFICATES.get(path.substring(7))).getEncoded();
				exchange.sendResponseHeaders(200, certificate.length);
				exchange.getResponseBody().write(certificate);
				exchange.close();
				return;
			}
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			String id = cookie != null && cookie.startsWith("VGSESSION=") ? cookie.substring(10) : UUID.randomUUID().toString();
			exchange.getResponseHeaders().add("Set-Cookie", "VGSESSION=" + id + "; Path=/");
			Map<String, String> request = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				if (pair.contains("=")) {
					request.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				}
			}
			answer = act(request, sessions.computeIfAbsent(id, key -> new ConcurrentHashMap<>()));
		} catch (Exception e) {
			e.printStackTrace();
			answer = "-500";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] base64(Map<String, String> request, String key) {
		String value = request.get(key);
		return value == null || value.isEmpty() ? null : Base64.getMimeDecoder().decode(value.replace(' ', '+'));
	}

	private static String hex(byte[] data) {
		return HexFormat.of().withUpperCase().formatHex(data);
	}

	String act(Map<String, String> request, Map<String, byte[]> session) throws Exception {
		String action = request.getOrDefault("Action", "");
		byte[] csn = base64(request, "CSN");
		switch (action) {
		case "GenerateChallenge":
			byte[] challenge = new byte[8];
			random.nextBytes(challenge);
			session.put("challenge", challenge);
			return hex(challenge);
		case "GenerateCipheredPIN":
			byte[] cryptogram = base64(request, "CardCryptogram");
			if (csn == null || cryptogram == null || !session.containsKey("challenge")) {
				return CHALLENGE_NULL;
			}
			byte[] key = SharedRule.cardKey(csn);
			if (!Arrays.equals(cryptogram, SharedRule.hmac(key, "BIO", session.get("challenge"), 12))) {
				return CARD_NOT_GENUINE;
			}
			return hex(SharedRule.concat(new byte[] { 0x00, 0x08 }, SharedRule.hmac(key, "ACSN", cryptogram, 8)));
		case "CheckCardStatus":
			byte[] crycks = base64(request, "Crycks");
			if (csn == null || crycks == null || !session.containsKey("challenge")) {
				return CHALLENGE_NULL;
			}
			boolean genuine = Arrays.equals(crycks, SharedRule.hmac(SharedRule.cardKey(csn), "CRYCKS", session.get("challenge"), 4));
			boolean valid = genuine && !revoked.contains(hex(csn));
			return Base64.getEncoder().encodeToString(cardStatus(valid ? "Success" : "Invalid", holderId(base64(request, "Certificate")), hex(csn)));
		case "CompleteAuthentication":
			if (!verifies(base64(request, "Certificate"), session.getOrDefault("challenge", new byte[0]), base64(request, "Signature"))) {
				return SIGNATURE_INVALID;
			}
			byte[] spChallenge = base64(request, "SPChallenge");
			return "Success;UserIDN=" + holderId(base64(request, "Certificate"))
					+ (spChallenge == null ? "" : ";SPChallenge=" + Base64.getEncoder().encodeToString(spChallenge));
		case "MatchOnServer":
			byte[] template = unwrap(base64(request, "FingerprintsBinaryData"));
			byte[] image = base64(request, "Image");
			int width = Integer.parseInt(request.get("Width")), height = Integer.parseInt(request.get("Height"));
			if (template == null || image == null || image.length < width * height) {
				return PARAMS_NULL;
			}
			byte[] features = SharedRule.fingerprintFeatures(image, width, height);
			long distance = 0;
			for (int i = 0; i < features.length; i++) {
				distance += Math.abs((features[i] & 0xFF) - (template[i] & 0xFF));
			}
			if (distance / features.length > 8) {
				return "failed";
			}
			session.put("matched", new byte[] { 1 });
			return "Success;FingerIndex=" + request.get("FingerIndex");
		case "PkiMutualAuthentication":
			byte[] rndIcc = base64(request, "RNDICC"), snIcc = base64(request, "SNICC");
			if (csn == null || rndIcc == null || snIcc == null) {
				return PKI_MUTUAL_AUTH_FAILED;
			}
			session.put("cardKey", SharedRule.cardKey(csn));
			session.put("rndIcc", rndIcc);
			return hex(SharedRule.hmac(session.get("cardKey"), "VG", SharedRule.concat(rndIcc, snIcc), 16));
		case "PkiGenerateSessionKeys":
			if (!session.containsKey("cardKey") || !Arrays.equals(base64(request, "CardCryptogram"),
					SharedRule.hmac(session.get("cardKey"), "CARD", session.get("rndIcc"), 16))) {
				return CARD_NOT_GENUINE;
			}
			session.put("sessionKey", SharedRule.sessionKey(session.get("cardKey"), session.get("rndIcc")));
			return "Success";
		case "PkiBuildSMCommand":
			byte[] command = unwrap(base64(request, "APDU_Command"));
			if (command == null || !session.containsKey("sessionKey")) {
				return PKI_BUILD_SM_COMMAND_FAILED;
			}
			return hex(SharedRule.smCommand(session.get("sessionKey"), command, Arrays.copyOfRange(command, 5, 5 + command[4])));
		case "PkiBuildSMResetCommand":
			byte[] newPin = unwrap(base64(request, "NewPIN"));
			if (!session.containsKey("matched")) {
				return MATCH_FAILED;
			}
			if (newPin == null || !session.containsKey("sessionKey")) {
				return PKI_BUILD_SM_COMMAND_FAILED;
			}
			return hex(SharedRule.smCommand(session.get("sessionKey"), base64(request, "APDU_Command"), newPin));
		case "PrepareCades":
			return prepareCades(session, base64(request, "Data"), base64(request, "Certificate"), request.get("PolicyID"));
		case "SignCades":
			return signCades(session, base64(request, "Signature"));
		case "CloseSMContexts":
			session.clear();
			return "Success";
		default:
			return PARAMS_NULL;
		}
	}

	private static X509Certificate certificate(byte[] encoded) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(encoded));
	}

	/** Whether the card's signature (SHA-1 with RSA) over the data verifies with the certificate. */
	private static boolean verifies(byte[] certificate, byte[] data, byte[] signature) throws Exception {
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(certificate(certificate));
		verifier.update(data);
		return verifier.verify(signature);
	}

	/** The card holder's ID number: the serial number in the certificate's subject. */
	private static String holderId(byte[] encoded) throws Exception {
		if (encoded == null) {
			return "";
		}
		for (Rdn rdn : new LdapName(certificate(encoded).getSubjectX500Principal().getName()).getRdns()) {
			if (rdn.getType().equalsIgnoreCase("2.5.4.5") || rdn.getType().equalsIgnoreCase("SERIALNUMBER")) {
				Object value = rdn.getValue();
				return value instanceof byte[] ? new String(Arrays.copyOfRange((byte[]) value, 2, ((byte[]) value).length),
						StandardCharsets.US_ASCII) : value.toString();
			}
		}
		return "";
	}

	/** Data that SecureKeyWrapper encrypted for the VG, or the data as is when it was not encrypted. */
	private byte[] unwrap(byte[] data) {
		if (data == null || data.length < 2 + 256 + 32) {
			return data;
		}
		try {
			int keyLength = ByteBuffer.wrap(data).getShort();
			Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
			rsa.init(Cipher.UNWRAP_MODE, SharedRule.privateKey(keyStore, "vg"));
			SecretKey key = (SecretKey) rsa.unwrap(Arrays.copyOfRange(data, 2, 2 + keyLength), "AES", Cipher.SECRET_KEY);
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aes.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 2 + keyLength, 16));
			return aes.doFinal(data, 2 + keyLength + 16, data.length - keyLength - 18);
		} catch (Exception notWrapped) {
			return data;
		}
	}

	/** The card-status answer: XML signed (enveloped, RSA-SHA256) with the response-signing key. */
	private byte[] cardStatus(String status, String userIdn, String csn) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
				"<CardStatusResponse><Status>" + status + "</Status><UserIDN>" + userIdn + "</UserIDN><CSN>" + csn
						+ "</CSN><Time>" + new Date().getTime() + "</Time></CardStatusResponse>")));
		XMLSignatureFactory xml = XMLSignatureFactory.getInstance("DOM");
		Reference reference = xml.newReference("", xml.newDigestMethod(DigestMethod.SHA256, null),
				List.of(xml.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		SignedInfo signedInfo = xml.newSignedInfo(xml.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				xml.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), List.of(reference));
		KeyInfoFactory keyInfo = xml.getKeyInfoFactory();
		X509Certificate signer = SharedRule.certificate(keyStore, "vgresponsesigning");
		xml.newXMLSignature(signedInfo, keyInfo.newKeyInfo(List.of(keyInfo.newX509Data(List.of(signer)))))
				.sign(new DOMSignContext(SharedRule.privateKey(keyStore, "vgresponsesigning"), document.getDocumentElement()));
		if (tamperResponses) {
			document.getElementsByTagName("CSN").item(0).setTextContent(csn + "0");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		return out.toByteArray();
	}

	/** CAdES: the signed attributes over the data; answers the SHA-1 hash that the card signs. */
	private String prepareCades(Map<String, byte[]> session, byte[] data, byte[] certificate, String policy) throws Exception {
		if (data == null || certificate == null) {
			return PARAMS_NULL;
		}
		ASN1EncodableVector attributes = new ASN1EncodableVector();
		attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
		attributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
		attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(MessageDigest.getInstance("SHA-1").digest(data)))));
		attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(
				new ESSCertIDv2(MessageDigest.getInstance("SHA-256").digest(certificate))))));
		if (policy != null && policy.matches("[0-2](\\.\\d+)+")) {
			attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_ets_sigPolicyId, new DERSet(new DERSequence(new ASN1ObjectIdentifier(policy)))));
		}
		byte[] signedAttributes = new DERSet(attributes).getEncoded(ASN1Encoding.DER);
		session.put("cadesData", data);
		session.put("cadesCertificate", certificate);
		session.put("cadesAttributes", signedAttributes);
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(signedAttributes));
	}

	/**
	 * CAdES: the CMS SignedData with the data, the certificate, the signed attributes and the card's signature,
	 * once that signature verifies with the certificate given in PrepareCades.
	 */
	private String signCades(Map<String, byte[]> session, byte[] signature) throws Exception {
		if (signature == null || !session.containsKey("cadesAttributes")) {
			return DECRYPT_DATA_ERROR;
		}
		if (!verifies(session.get("cadesCertificate"), session.get("cadesAttributes"), signature)) {
			return SIGNATURE_INVALID;
		}
		Certificate certificate = Certificate.getInstance(session.get("cadesCertificate"));
		AlgorithmIdentifier sha1 = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
		SignerInfo signer = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(certificate.getIssuer(),
				certificate.getSerialNumber().getValue())), sha1, ASN1Set.getInstance(session.get("cadesAttributes")),
				new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption), new DEROctetString(signature), null);
		SignedData signedData = new SignedData(new DERSet(sha1), new ContentInfo(CMSObjectIdentifiers.data,
				new DEROctetString(session.get("cadesData"))), new DERSet(certificate), null, new DERSet(signer));
		return Base64.getEncoder().encodeToString(new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getEncoded(ASN1Encoding.DER));
	}

	public static void main(String[] args) throws Exception {
		Vg vg = new Vg(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("vg.port", 8765));
		Collections.addAll(vg.revoked, System.getProperty("vg.revoked", "").toUpperCase().split(","));
		System.out.println("VG stand-in at " + vg.url() + ", certificates at " + vg.url() + "certs");
	}
}
