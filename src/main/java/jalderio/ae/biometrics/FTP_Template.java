/*
 * Holds a fingerprint template as a byte array of three-byte records and turns it into a
 * length-prefixed block for on-card matching. prepareDataForOncardMatching masks the third byte of
 * each record, calls inverseY when format is 0, sorts the records with orderMinutiae, then
 * truncates a copy and puts a four-byte header in front of it. The masking, inversion and sorting
 * change the fingerprint array in place, so the object keeps the changed data afterwards.
 */
package jalderio.ae.biometrics;

import jalderio.ae.utils.ByteUtils;

import java.util.Arrays;

public class FTP_Template {
	private int fingerIndex;
	/**
	 * inverseY toggles this between 0 and 1; prepareDataForOncardMatching inverts only when it is
	 * 0.
	 */
	private int format;
	private byte[] fingerprint;

	public int getFingerIndex() {
		return fingerIndex;
	}

	public void setFingerIndex(int fingerIndex) {
		this.fingerIndex = fingerIndex;
	}

	public byte[] getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(byte[] fingerprint) {
		this.fingerprint = fingerprint;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public static FTP_Template getInstance(String fileName, int format,
			int fingerIndex) {
		FTP_Template template = new FTP_Template();
		template.setFingerIndex(fingerIndex);
		template.setFormat(format);
		template.setFingerprint(ByteUtils.readFile(fileName));
		return template;
	}

	public void inverseY() {
		// Needs a length that keeps i + 1 in range at each record start, such as a multiple of
		// three.
		int n = fingerprint.length;
		for (int i = 0; i < n; i += 3) {
			// Complements the second byte as unsigned: stored 0x10 (16) gives 255 - 16 = 239 =
			// 0xEF, and stored 0xF0 (signed -16) gives 271, which the cast wraps to 15 = 0x0F.
			fingerprint[i + 1] = (byte) (255 - fingerprint[i + 1]);
		}
		// 1 - format maps 0 to 1 and 1 to 0, so two calls restore both the bytes and the format.
		this.setFormat(1 - this.getFormat());
	}

	public byte[] prepareDataForOncardMatching() {
		int n = fingerprint.length;
		for (int i = 0; i < n; i += 3) {
			// Masking to the low six bits leaves values from 0 to 63, all non-negative, so the
			// signed comparison in orderMinutiae sorts them in plain ascending order.
			fingerprint[i + 2] = (byte) (fingerprint[i + 2] & 0x3F);
		}
		// After inverseY the format is 1, so a second call neither inverts again nor changes the
		// masked, sorted bytes; repeated calls give the same result.
		if (this.getFormat() == 0) {
			inverseY();
		}
		// sort minutiae by their third byte before truncating to 168 bytes
		orderMinutiae();
		byte[] template = Arrays.copyOf(fingerprint, fingerprint.length);
		// Example: 60 records are 180 bytes, cut to 168, so the last four records in sorted order
		// are dropped.
		if (template.length > 168)
			template = Arrays.copyOf(template, 168);
		// 0x81 is the BER-TLV long-form marker for a single length byte; at most 168 fits in that
		// unsigned byte, so 168 bytes give the length byte 0xA8 and a 172-byte result.
		byte[] prefix = { 0x5F, 0x2E, (byte) 0x81, (byte) template.length };
		byte[] data = new byte[prefix.length + template.length];
		for (int i = 0; i < prefix.length; i++) {
			data[i] = prefix[i];
		}
		for (int i = 0; i < template.length; i++) {
			data[i + prefix.length] = template[i];
		}

		return data;

	}

	
	/**
	 * Selection sort of the records by ascending third byte, moving all three bytes of a record
	 * together. Comparison uses signed bytes, so values from 0x80 up sort first unless masked
	 * beforehand.
	 */
	public void orderMinutiae() {
		// Integer division ignores any trailing one or two bytes, which stay where they are.
		int n = fingerprint.length / 3;
		for (int i = 0; i < n - 1; i++) {
			int min = i;
			for (int j = i + 1; j < n; j++) {
				// The strict comparison keeps the earliest of equal keys as min, but a swap can
				// still move other records with equal keys past each other, so their relative
				// order is not kept.
				if (fingerprint[min * 3 + 2] > fingerprint[j * 3 + 2]) {
					min = j;
				}
			}

			if (min != i) {
				byte x = fingerprint[i * 3];
				byte y = fingerprint[i * 3 + 1];
				byte d = fingerprint[i * 3 + 2];
				fingerprint[i * 3] = fingerprint[min * 3];
				fingerprint[i * 3 + 1] = fingerprint[min * 3 + 1];
				fingerprint[i * 3 + 2] = fingerprint[min * 3 + 2];

				fingerprint[min * 3] = x;
				fingerprint[min * 3 + 1] = y;
				fingerprint[min * 3 + 2] = d;

			}
		}
	}
}
