/*
 * Checks that prepareDataForOncardMatching turns 3-byte minutiae into a 0x5F 0x2E tag, a 0x81
 * byte, a one-byte length and the minutiae, and that it sets the format to 1.
 */
package jalderio.ae.biometrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FTP_TemplateTest {

	@Test
	public void onCardTemplateIsSortedByAngleWithYInverted() {
		FTP_Template template = new FTP_Template();
		template.setFormat(0);
		template.setFingerprint(new byte[] { 1, 10, (byte) 0xC5, 2, 20, 3 });
		// In the expected minutiae, y becomes 255 minus its input (20→235, 10→245), and the two
		// minutiae swap order.
		assertArrayEquals(new byte[] { 0x5F, 0x2E, (byte) 0x81, 6, 2, (byte) 235, 3, 1, (byte) 245, 5 },
				template.prepareDataForOncardMatching());
		assertEquals(1, template.getFormat());
	}

	@Test
	public void onCardTemplateKeepsAtMost56Minutiae() {
		FTP_Template template = new FTP_Template();
		template.setFormat(1);
		template.setFingerprint(new byte[60 * 3]);
		byte[] data = template.prepareDataForOncardMatching();
		// Of 60 minutiae, 56 are kept: 56 × 3 = 168 bytes.
		assertEquals(4 + 168, data.length);
		assertEquals((byte) 168, data[3]);
	}
}
