/*
 * Builds the whole card image once in the constructor (EF contents keyed by file id, the card-info
 * record, the biometric template group and the signing keys); serve then hands each command APDU
 * to process, which dispatches on CLA and INS together. Until an applet is selected, every other
 * command gets 6985. Signing needs a call order: a challenge sets rndIcc, MUTUAL AUTHENTICATE
 * checks the host's cryptogram over it and derives the session key, a secure-messaging VERIFY
 * under that key sets pinVerified, MSE SET picks the key reference, and only then does PSO sign
 * data whose first 15 bytes match DIGEST_INFO_SHA1.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

/**
 * Stand-in for the ID card: connects to vsmartcard's vpcd (a virtual reader of pcscd) and answers
 * the APDUs that the code sends, from a card image made from a readable properties file (see
 * stubs/card/card.properties) and the stand-ins' keystore. vpcd frames are a 2-byte length and the
 * bytes; a 1-byte frame is a control (0 power off, 1 power on, 2 reset, 4 ATR). Keys and
 * cryptograms follow SharedRule, which the VG stand-in shares.
 *
 * Run: Card [IMAGE.properties [key=value ...]] with -Dvpcd.port (default 35963, the reader
 * "Virtual PCD 00 00").
 */
public final class Card {
	private static final byte[] AID = { (byte) 0xA0, 0x00, 0x00, 0x02, 0x43, 0x00, 0x13, 0x00, 0x00, 0x00, 0x01 };
	private static final byte[] DIGEST_INFO_SHA1 = { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14 };
	private static final int PIN_TRIES = 5;

	/** The EFs: file id, outer tag, then element tag and image key pairs; the signature comes last. */
	private static final Object[][] EFS = {
			// the EF-Index file (02 01) is not signed; every other EF is signed over it and its records
			{ 0x0201, "E101 idNumber E102 cardNumber" },
			{ 0x0202, "6203 photography 6204 -" },
			{ 0x0203, "E305 idType 4306 issueDate 4307 expiryDate A308 arabicTitle A309 arabicFullName E30A title "
					+ "E30B fullName E30C sex A30D arabicNationality E336 nationality E30E nationalityCode 430F dateOfBirth "
					+ "A337 arabicPlaceOfBirth E338 placeOfBirth A310 arabicMotherFirstName E311 motherFirstName 6312 -" },
			{ 0x0205, "2515 occupationCode A539 arabicOccupation E53A occupation E520 familyId A521 arabicOccupationType "
					+ "E522 occupationType 2523 occupationFieldCode A524 arabicCompanyName E525 companyName 2516 maritalStatus "
					+ "E517 husbandIdn 2518 sponsorType 2519 sponsorNumber A51A sponsorName 251B residencyType "
					+ "E51C residencyNumber 451D residencyExpiryDate E526 passportNumber 2527 passportTypeCode "
					+ "E528 passportCountryCode A53B arabicPassportCountryDescription E53C passportCountryDescription "
					+ "4529 passportIssueDate 452A passportExpiryDate 252B qualificationLevelCode "
					+ "A53D arabicQualificationLevelDescription E53E qualificationLevelDescription A52C arabicDegreeDescription "
					+ "E52D degreeDescription 252C fieldOfStudyCode A53F arabicFieldOfStudy E540 fieldOfStudy "
					+ "A52F arabicPlaceOfStudy E530 placeOfStudy 4531 dateOfGraduation 651E -" },
			{ 0x0207, "6732 holderSignatureImage 6733 -" },
			{ 0x0A02, "2201 home.typeCode E202 home.locationCode 2203 home.emirateCode A204 home.arabicEmirateDescription "
					+ "E205 home.emirateDescription 2206 home.cityCode A207 home.arabicCityDescription E208 home.cityDescription "
					+ "A209 home.arabicStreet E20A home.street E20B home.poBox 220C home.areaCode A20D home.arabicAreaDescription "
					+ "E20E home.areaDescription A20F home.arabicBuildingName E210 home.buildingName E211 home.flatNo "
					+ "E212 home.residentPhoneNumber E213 home.mobilePhoneNumber E214 home.email 6215 -" },
			{ 0x0A03, "2316 work.typeCode E317 work.locationCode A318 work.arabicCompanyName E319 work.companyName "
					+ "231A work.emirateCode A31B work.arabicEmirateDescription E31C work.emirateDescription 231D work.cityCode "
					+ "A31E work.arabicCityDescription E31F work.cityDescription A321 work.arabicStreet E322 work.street "
					+ "E320 work.poBox 2323 work.areaCode A324 work.arabicAreaDescription E325 work.areaDescription "
					+ "A326 work.arabicBuildingName E327 work.buildingName E328 work.landPhoneNo E329 work.mobilePhoneNumber "
					+ "E32A work.email 632B -" } };

	final int version;
	final byte[] serial;
	final byte[] cardNumber;
	final Map<Integer, byte[]> files = new HashMap<>();
	final byte[] atr;
	private final byte[] record;
	private final byte[] bitGroup;
	private final Map<Integer, PrivateKey> keys = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private byte[] pin;
	private int pinTries = PIN_TRIES;
	int cipheredPinTries = PIN_TRIES;
	private volatile Socket socket;

	// session state, cleared on reset and applet selection
	private int applet;
	private int file = -1;
	private byte[] rndIcc;
	private byte[] cryptogram;
	private byte[] sessionKey;
	private boolean pinVerified;
	private int keyReference;
	private byte[] pendingHash;
	private byte[] lastSignature;

	/** A card from an image file; overrides are key=value pairs that replace the file's values. */
	public Card(Path image, String... overrides) throws Exception {
		Properties p = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(image.toFile()), StandardCharsets.UTF_8)) {
			p.load(in);
		}
		for (String override : overrides) {
			p.setProperty(override.substring(0, override.indexOf('=')), override.substring(override.indexOf('=') + 1));
		}
		Path folder = image.toAbsolutePath().getParent();
		version = Integer.parseInt(p.getProperty("version"));
		serial = hex(p.getProperty("serial"));
		pin = packPin(p.getProperty("pin"));
		cardNumber = p.getProperty("cardNumber").getBytes(StandardCharsets.US_ASCII);
		atr = hex(version == 1 ? "3B6A00008065A20130013D72D641" : "3B6A00008065A20131013D72D641");
		record = SharedRule.concat(serial, new byte[5], new byte[] { (byte) (version == 1 ? 0x30 : 0x31) }, cardNumber);

		KeyStore keyStore = SharedRule.keyStore();
		keys.put(4, SharedRule.privateKey(keyStore, "cardsign"));
		keys.put(3, SharedRule.privateKey(keyStore, "cardauth"));
		Signature documentSigner = Signature.getInstance("SHA1withRSA");
		documentSigner.initSign(SharedRule.privateKey(keyStore, "documentsigner"));

		byte[] finger = Files.readAllBytes(folder.resolve(p.getProperty("fingerprint")));
		int[] size = pgmSize(finger);
		files.put(0x0204, SharedRule.fingerprintFeatures(Arrays.copyOfRange(finger, size[2], finger.length), size[0], size[1]));
		files.put(0x0206, tlv(0x0206, SharedRule.concat(new byte[4], SharedRule.certificate(keyStore, "documentsigner").getEncoded())));
		files.put(0x0006, certificateFile(SharedRule.certificate(keyStore, "cardsign").getEncoded(),
				SharedRule.certificate(keyStore, "cardauth").getEncoded()));
		for (Object[] ef : EFS) {
			int id = (Integer) ef[0];
			if (id == 0x0207 && version == 1) {
				continue;
			}
			String[] words = ((String) ef[1]).split(" ");
			boolean isSigned = words[words.length - 1].equals("-");
			byte[] records = new byte[0];
			for (int i = 0; i < words.length - (isSigned ? 2 : 0); i += 2) {
				records = SharedRule.concat(records, tlv(Integer.parseInt(words[i], 16), value(words[i], p.getProperty(words[i + 1]), folder)));
			}
			if (!isSigned) {
				files.put(id, tlv(id, records));
				continue;
			}
			byte[] signed = tlv(id, SharedRule.concat(records, new byte[4 + 256]));
			documentSigner.update(files.get(0x0201));
			documentSigner.update(signed, 0, 4 + records.length);
			byte[] signature = tlv(Integer.parseInt(words[words.length - 2], 16), documentSigner.sign());
			System.arraycopy(signature, 0, signed, signed.length - signature.length, signature.length);
			files.put(id, signed);
		}
		String[] fingers = p.getProperty("fingers").split(",");
		bitGroup = new byte[6 + 39 * fingers.length];
		System.arraycopy(new byte[] { 0x7F, 0x61, (byte) (bitGroup.length - 3), 0x02, 0x01, (byte) fingers.length }, 0, bitGroup, 0, 6);
		for (int i = 0; i < fingers.length; i++) {
			byte[] bit = { 0x7F, 0x60, 36, (byte) 0x83, 0x01, (byte) (i + 1), (byte) 0xA1, 0x0E, (byte) 0x81, 0x01, 0x08,
					(byte) 0x87, 0x02, 0x01, 0x01, (byte) 0x88, 0x02, 0x00, 0x07, (byte) 0x82, 0x01,
					(byte) Integer.parseInt(fingers[i].trim()), (byte) 0x91, 0x0F };
			System.arraycopy(bit, 0, bitGroup, 6 + 39 * i, bit.length);
		}
	}

	private static byte[] value(String tag, String value, Path folder) throws IOException {
		if (value == null) {
			return new byte[0];
		}
		switch (tag.charAt(0)) {
		case '2':
			return hex(value);
		case '4':
			String[] date = value.split("/");
			return hex(date[2] + date[1] + date[0]);
		case '6':
			return Files.readAllBytes(folder.resolve(value));
		default:
			return value.getBytes(StandardCharsets.UTF_8);
		}
	}

	private static byte[] tlv(int tag, byte[] value) {
		return ByteBuffer.allocate(4 + value.length).putShort((short) tag).putShort((short) value.length).put(value).array();
	}

	/** The certificate file: a directory naming the sign (0x11) then auth (0x12) objects, then both. */
	private byte[] certificateFile(byte[] sign, byte[] auth) {
		byte[] directory = { 0x00, 0x00, 0x05, 0x00, 0x00, 0x11, 0x00, 0x05, 0x00, 0x00, 0x12, 0x00, 0x00, 0x00, 0x00 };
		byte[] content = SharedRule.concat(directory, certificateEntry(0x11, sign), certificateEntry(0x12, auth));
		return Arrays.copyOf(content, Math.max(content.length, version == 1 ? 2800 : 3719));
	}

	private static byte[] certificateEntry(int id, byte[] certificate) {
		return SharedRule.concat(new byte[] { (byte) (0x80 | certificate.length >> 8), (byte) certificate.length, (byte) id }, certificate);
	}

	private static int[] pgmSize(byte[] pgm) {
		String[] header = new String(pgm, 0, Math.min(pgm.length, 64), StandardCharsets.US_ASCII).split("\\s+", 5);
		int headerLength = header[0].length() + header[1].length() + header[2].length() + header[3].length() + 4;
		return new int[] { Integer.parseInt(header[1]), Integer.parseInt(header[2]), headerLength };
	}

	static byte[] packPin(String digits) {
		byte[] packed = new byte[8];
		Arrays.fill(packed, (byte) 0xFF);
		for (int i = 0; i < digits.length(); i += 2) {
			packed[i / 2] = (byte) ((digits.charAt(i) & 0x0F) << 4 | (i + 1 < digits.length() ? digits.charAt(i + 1) & 0x0F : 0x0F));
		}
		return packed;
	}

	static byte[] hex(String hex) {
		return HexFormat.of().parseHex(hex);
	}

	private static byte[] reply(byte[] data, int sw) {
		return ByteBuffer.allocate(data.length + 2).put(data).putShort((short) sw).array();
	}

	private static byte[] status(int sw) {
		return reply(new byte[0], sw);
	}

	private byte[] mutualKey() {
		return SharedRule.cardKey(version == 1 ? serial : Arrays.copyOfRange(record, 13, 21));
	}

	private void reset() {
		applet = 0;
		file = -1;
		rndIcc = null;
		sessionKey = null;
		pinVerified = false;
		pendingHash = null;
	}

	/** Answers one APDU: response data and status word. */
	synchronized byte[] process(byte[] apdu) throws Exception {
		int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
		byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, apdu.length) : new byte[0];
		if (apdu[0] == 0x00 && ins == 0xA4 && p1 == 0x04) {
			boolean known = data.length == 12 && Arrays.equals(Arrays.copyOf(data, 11), AID)
					&& List.of(1, 3, 5, 0xFF, version == 1 ? 2 : 4).contains(data[11] & 0xFF);
			reset();
			applet = known ? data[11] & 0xFF : 0;
			return status(known ? 0x9000 : 0x6A82);
		}
		if (applet == 0) {
			return status(0x6985);
		}
		switch ((apdu[0] & 0xFF) << 8 | ins) {
		case 0xA4: // SELECT FILE
			int id = (data[0] & 0xFF) << 8 | data[1] & 0xFF;
			file = files.containsKey(id) ? id : -1;
			return status(file >= 0 ? 0x9000 : 0x6A82);
		case 0xB0: // READ BINARY, the current EF or the serial number
			byte[] content = file >= 0 ? files.get(file) : serial;
			int offset = p1 << 8 | p2, length = apdu[4] == 0 ? 256 : apdu[4] & 0xFF;
			if (offset > content.length) {
				return status(0x6B00);
			}
			return reply(Arrays.copyOfRange(content, offset, Math.min(content.length, offset + length)), 0x9000);
		case 0xB2: // READ RECORD, the card-info record
			return applet == 0xFF ? reply(record, 0x9000) : status(0x6A83);
		case 0xCA: // GET DATA, the biometric information template group
			return applet == 3 && p1 == 0x7F && p2 == 0x61 ? reply(bitGroup, 0x9000) : status(0x6A88);
		case 0x88: // INTERNAL AUTHENTICATE: P2 1 the cryptogram, P2 2 the check value
			byte[] key = SharedRule.cardKey(serial);
			if (p2 == 1) {
				cryptogram = SharedRule.hmac(key, "BIO", data, 12);
				return reply(cryptogram, 0x9000);
			}
			return reply(SharedRule.hmac(key, "CRYCKS", data, 4), 0x9000);
		case 0x0420: // ciphered PIN check against the last cryptogram
			if (cipheredPinTries == 0) {
				return status(0x6983);
			}
			if (cryptogram != null && Arrays.equals(data, SharedRule.hmac(SharedRule.cardKey(serial), "ACSN", cryptogram, 8))) {
				cipheredPinTries = PIN_TRIES;
				return status(0x9000);
			}
			return status(--cipheredPinTries == 0 ? 0x6983 : 0x63C0 | cipheredPinTries);
		case 0x00: // GET CHALLENGE (version 1)
			return challenge();
		case 0x82: // MUTUAL AUTHENTICATE
			byte[] cardNo = Arrays.copyOfRange(record, 13, 21);
			if (rndIcc == null || !Arrays.equals(data, SharedRule.hmac(mutualKey(), "VG", SharedRule.concat(rndIcc, cardNo), 16))) {
				return status(0x6300);
			}
			sessionKey = SharedRule.sessionKey(mutualKey(), rndIcc);
			return reply(SharedRule.hmac(mutualKey(), "CARD", rndIcc, 16), 0x9000);
		case 0x0C20: // secure-messaging VERIFY
			return verify(apdu);
		case 0x0C2C: // secure-messaging RESET RETRY COUNTER
			byte[] newPin = sessionKey == null ? null : SharedRule.smData(sessionKey, apdu);
			if (newPin == null) {
				return status(0x6988);
			}
			pin = newPin;
			pinTries = PIN_TRIES;
			return status(0x9000);
		case 0x22: // MSE SET
			keyReference = apdu[10];
			return status(0x9000);
		case 0x802A: // PSO: COMPUTE DIGITAL SIGNATURE (version 1)
			return pinVerified ? reply(sign(Arrays.copyOfRange(data, 2, 37)), 0x9000) : status(0x6982);
		case 0x2A: // PSO: HASH, then COMPUTE DIGITAL SIGNATURE (version 2); without a hash GET CHALLENGE
			if (p1 == 0x90) {
				pendingHash = Arrays.copyOfRange(data, 2, 37);
				return status(0x9000);
			}
			if (pendingHash == null) {
				return challenge();
			}
			return pinVerified ? reply(sign(pendingHash), 0x9000) : status(0x6982);
		case 0xC0: // GET RESPONSE: the last signature
			return lastSignature != null ? reply(lastSignature, 0x9000) : status(0x6F00);
		default:
			return status(0x6D00);
		}
	}

	private byte[] challenge() {
		rndIcc = new byte[8];
		random.nextBytes(rndIcc);
		pinVerified = false;
		return reply(rndIcc, 0x9000);
	}

	private byte[] verify(byte[] apdu) throws Exception {
		byte[] entered = sessionKey == null ? null : SharedRule.smData(sessionKey, apdu);
		if (entered == null) {
			return status(0x6988);
		}
		int sw;
		if (pinTries == 0) {
			sw = 0x6983;
		} else if (Arrays.equals(entered, pin)) {
			pinTries = PIN_TRIES;
			pinVerified = true;
			sw = 0x9000;
		} else {
			sw = --pinTries == 0 ? 0x6983 : 0x63C0 | pinTries;
		}
		return reply(new byte[] { (byte) 0x99, 0x02, (byte) (sw >> 8), (byte) sw }, 0x9000);
	}

	private byte[] sign(byte[] digestInfo) throws Exception {
		if (!Arrays.equals(Arrays.copyOf(digestInfo, 15), DIGEST_INFO_SHA1) || !keys.containsKey(keyReference)) {
			return null;
		}
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, keys.get(keyReference));
		lastSignature = rsa.doFinal(digestInfo);
		pendingHash = null;
		return lastSignature;
	}

	/** Connects to vpcd and answers it until the connection ends or stop() is called. */
	public void serve(String host, int port) throws IOException {
		try (Socket connection = new Socket(host, port)) {
			socket = connection;
			DataInputStream in = new DataInputStream(connection.getInputStream());
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			while (true) {
				byte[] frame = new byte[in.readUnsignedShort()];
				in.readFully(frame);
				byte[] answer = null;
				if (frame.length == 1) {
					if (frame[0] == 4) {
						answer = atr;
					} else {
						reset();
					}
				} else {
					try {
						answer = process(frame);
					} catch (Exception e) {
						e.printStackTrace();
						answer = status(0x6F00);
					}
				}
				if (answer != null) {
					out.writeShort(answer.length);
					out.write(answer);
					out.flush();
				}
			}
		} catch (IOException e) {
			if (socket != null && !socket.isClosed()) {
				throw e;
			}
		}
	}

	/** Takes the card out of the reader. */
	public void stop() throws IOException {
		Socket connection = socket;
		socket = null;
		if (connection != null) {
			connection.close();
		}
	}

	public static void main(String[] args) throws Exception {
		Card card = new Card(Path.of(args.length > 0 ? args[0] : "stubs/card/card.properties"),
				args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0]);
		System.out.println("Card stand-in, version " + card.version + ", serial " + HexFormat.of().formatHex(card.serial));
		card.serve("127.0.0.1", Integer.getInteger("vpcd.port", 35963));
	}
}
