package standin;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in part: the rule that the card stand-in and the VG stand-in share in place of the real
 * cards' keys. Each card's key is an HMAC-SHA256 of its identifier under one master secret; every
 * cryptogram is an HMAC under that key with a label; secure messaging wraps a command's data in
 * DO 87 (AES/CBC of the padded data) and DO 8E (an 8-byte HMAC over the header and DO 87) under
 * session keys that mutual authentication derives. Also opens the stand-ins' keystore.
 */
final class SharedRule {
	private static final byte[] MASTER = "stand-in card master secret".getBytes(StandardCharsets.US_ASCII);
	static final String KEYSTORE = System.getProperty("standin.keystore", "stubs/keys/standins.p12");
	static final char[] PASSWORD = "standin".toCharArray();

	private SharedRule() {
	}

	static byte[] cardKey(byte[] identifier) {
		return hmac(MASTER, "CARD", identifier, 32);
	}

	/** The first length bytes of the HMAC-SHA256 of the label and the parts under the key. */
	static byte[] hmac(byte[] key, String label, byte[] parts, int length) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			mac.update(label.getBytes(StandardCharsets.US_ASCII));
			return Arrays.copyOf(mac.doFinal(parts), length);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] concat(byte[]... parts) {
		ByteBuffer buffer = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(p -> p.length).sum());
		for (byte[] part : parts) {
			buffer.put(part);
		}
		return buffer.array();
	}

	/** The session key (encryption half, then MAC half) of a mutual authentication. */
	static byte[] sessionKey(byte[] cardKey, byte[] rndIcc) {
		return hmac(cardKey, "SM", rndIcc, 32);
	}

	/** Builds header(4) Lc DO87 DO8E for the data under the session key. */
	static byte[] smCommand(byte[] sessionKey, byte[] header, byte[] data) throws Exception {
		byte[] padded = Arrays.copyOf(data, (data.length / 16 + 1) * 16);
		padded[data.length] = (byte) 0x80;
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, sessionKey).doFinal(padded);
		byte[] do87 = concat(new byte[] { (byte) 0x87, (byte) (encrypted.length + 1), 0x01 }, encrypted);
		byte[] mac = hmac(Arrays.copyOfRange(sessionKey, 16, 32), "MAC", concat(Arrays.copyOf(header, 4), do87), 8);
		byte[] body = concat(do87, new byte[] { (byte) 0x8E, 0x08 }, mac);
		return concat(Arrays.copyOf(header, 4), new byte[] { (byte) body.length }, body);
	}

	/** The data of a secure-messaging command, or null when its MAC does not verify. */
	static byte[] smData(byte[] sessionKey, byte[] command) throws Exception {
		int length = (command[6] & 0xFF) - 1;
		byte[] do87 = Arrays.copyOfRange(command, 5, 8 + length);
		byte[] mac = Arrays.copyOfRange(command, 10 + length, 18 + length);
		if (!Arrays.equals(mac, hmac(Arrays.copyOfRange(sessionKey, 16, 32), "MAC", concat(Arrays.copyOf(command, 4), do87), 8))) {
			return null;
		}
		byte[] padded = cipher(Cipher.DECRYPT_MODE, sessionKey).doFinal(command, 8, length);
		int end = padded.length - 1;
		while (padded[end] == 0) {
			end--;
		}
		return Arrays.copyOf(padded, end);
	}

	private static Cipher cipher(int mode, byte[] sessionKey) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(mode, new SecretKeySpec(sessionKey, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
		return cipher;
	}

	/** The fingerprint data a card holds for an 8-bit image: the means of its 16 x 16 blocks. */
	static byte[] fingerprintFeatures(byte[] pixels, int width, int height) {
		byte[] features = new byte[256];
		for (int block = 0; block < 256; block++) {
			int x0 = block % 16 * width / 16, y0 = block / 16 * height / 16;
			int x1 = (block % 16 + 1) * width / 16, y1 = (block / 16 + 1) * height / 16;
			long sum = 0;
			for (int y = y0; y < y1; y++) {
				for (int x = x0; x < x1; x++) {
					sum += pixels[y * width + x] & 0xFF;
				}
			}
			features[block] = (byte) (sum / Math.max(1, (x1 - x0) * (y1 - y0)));
		}
		return features;
	}

	static KeyStore keyStore() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, PASSWORD);
		}
		return keyStore;
	}

	static PrivateKey privateKey(KeyStore keyStore, String alias) throws Exception {
		return (PrivateKey) keyStore.getKey(alias, PASSWORD);
	}

	static X509Certificate certificate(KeyStore keyStore, String alias) throws Exception {
		return (X509Certificate) keyStore.getCertificate(alias);
	}
}
