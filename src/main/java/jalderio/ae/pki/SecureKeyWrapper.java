package jalderio.ae.pki;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Wraps data for the VG server. Encrypted data is a fresh AES-128 key encrypted with the VG's RSA
 * public key (VGPublicKey.der beside this class, RSA/ECB/OAEPWithSHA-256AndMGF1Padding), then the
 * 16-byte IV and the data encrypted with AES/CBC/PKCS5Padding:
 * [2-byte length of the wrapped key][wrapped key][IV][encrypted data].
 */
public final class SecureKeyWrapper {

	/**
	 * @param data the data to wrap
	 * @param encrypt false returns the data as is
	 * @return the wrapped data, or null on failure
	 */
	public byte[] wrapData(byte[] data, boolean encrypt) {
		if (!encrypt) {
			return data;
		}
		try (InputStream in = SecureKeyWrapper.class.getResourceAsStream("VGPublicKey.der")) {
			PublicKey vgKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(in.readAllBytes()));
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			keyGenerator.init(128);
			SecretKey sessionKey = keyGenerator.generateKey();
			Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
			rsa.init(Cipher.WRAP_MODE, vgKey);
			byte[] wrappedKey = rsa.wrap(sessionKey);
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aes.init(Cipher.ENCRYPT_MODE, sessionKey, new IvParameterSpec(iv));
			byte[] encrypted = aes.doFinal(data);
			return ByteBuffer.allocate(2 + wrappedKey.length + iv.length + encrypted.length)
					.putShort((short) wrappedKey.length).put(wrappedKey).put(iv).put(encrypted).array();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
