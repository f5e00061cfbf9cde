/*
 * Each test puts a fresh Card into the virtual reader with Hosts.insert, sends text commands to
 * the one shared Page with Hosts.call, and compares the answers with literals from the card image
 * or with bytes read straight from card.files. An answer is empty on success, a negative code on
 * failure, or the value asked for. Since the Page is shared, Initialize follows each insert, and
 * removeCard leaves the reader empty for the next test.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The card's own jobs through the applet, on pcscd with the card stand-in. */
public class CardJobsTest {

	/**
	 * Stops the card's socket and waits up to 20 seconds for the reader to see it gone; with no
	 * card inserted it does nothing.
	 */
	@After
	public void removeCard() throws Exception {
		Hosts.remove();
	}

	private static String mime(byte[] data) {
		return Base64.getMimeEncoder().encodeToString(data);
	}

	@Test
	public void initializeFindsTheCardOrTellsWhatIsMissing() throws Exception {
		assertEquals("-1005", Hosts.call("Initialize"));
		Hosts.insert();
		assertEquals("", Hosts.call("Initialize"));
	}

	@Test
	public void readPublicDataNeedsInitialize() throws Exception {
		// A new Page, so no Initialize from an earlier test carries over.
		assertEquals("-1006", new Page().call("ReadPublicData true true true true true"));
	}

	@Test
	public void readPublicDataGivesTheCardImage() throws Exception {
		Card card = Hosts.insert();
		Hosts.call("Initialize");
		assertEquals("", Hosts.call("ReadPublicData true true false true true"));
		// Dates come back as dd/MM/yyyy although Card stores them as yyyyMMdd bytes, and hex-coded
		// fields such as the area code come back as spaced hex.
		Map<String, String> expected = Map.ofEntries(Map.entry("GetIDNumber", "784197512345671"),
				Map.entry("GetFullName", "Ahmed Mohammed Ali"), Map.entry("GetArabicFullName", "أحمد محمد علي"),
				Map.entry("GetDateOfBirth", "02/07/1975"), Map.entry("GetExpiryDate", "14/03/2029"),
				Map.entry("GetOccupation", "Engineer"), Map.entry("GetOccupationCode", "0215"),
				Map.entry("GetMaritalStatus", "02"), Map.entry("GetPassportNumber", "P1234567"),
				Map.entry("GetArabicFieldOfStudy", "هندسة كهربائية"), Map.entry("GetDateOfGraduation", "30/06/1998"),
				Map.entry("GetHomeAddressCityDescription", "Deira"), Map.entry("GetHomeAddressAreaCode", "00 33"),
				Map.entry("GetArabicHomeAddressStreet", "شارع الرقة"), Map.entry("GetWorkAddressPOBox", "54321"),
				Map.entry("GetWorkAddressLandPhoneNo", "026543210"), Map.entry("GetWorkAddressEmail", "ahmed.work@example.org"));
		for (Map.Entry<String, String> entry : expected.entrySet()) {
			assertEquals(entry.getKey(), entry.getValue(), Hosts.call(entry.getKey()));
		}
		// Card builds this EF as tag 0202 and length, then the 6203 record's tag and, at bytes
		// 6-7, its big-endian length, so the photo starts at byte 8; length bytes 01 2C would mean
		// bytes 8 to 308.
		byte[] photoEf = card.files.get(0x0202);
		assertEquals(HexFormat.ofDelimiter(" ").withUpperCase().formatHex(photoEf, 8, 8 + (photoEf[6] << 8 & 0xFF00 | photoEf[7] & 0xFF)),
				Hosts.call("GetPhotography"));
		// The signed data is EF 0201 followed by the photo EF minus its last 260 bytes, which are
		// the signature record: a 4-byte header and 256 signature bytes.
		byte[] signedPhoto = SharedRule.concat(card.files.get(0x0201), java.util.Arrays.copyOf(photoEf, photoEf.length - 260));
		assertEquals(HexFormat.ofDelimiter(" ").withUpperCase().formatHex(signedPhoto), Hosts.call("GetPhotography_DataSigned"));
		// 767 characters is 256 bytes as spaced hex: 256 * 3 - 1.
		assertEquals(767, Hosts.call("GetCardHolderData_SF5_Signature").length());
	}

	@Test
	public void signaturesVerifyAndAnAlteredFileIsNamed() throws Exception {
		Card card = Hosts.insert();
		Hosts.call("Initialize");
		assertEquals("", Hosts.call("ReadPublicData true true true true true"));
		int[][] altered = { { 0x0202, 620 }, { 0x0203, 621 }, { 0x0205, 622 }, { 0x0A02, 623 }, { 0x0A03, 624 } };
		for (int[] file : altered) {
			byte[] ef = card.files.get(file[0]);
			ef[ef.length - 261] ^= 1; // the last byte before the signature record
			Hosts.call("Initialize");
			assertEquals(String.valueOf(file[1]), Hosts.call("ReadPublicData true true true true true"));
			assertEquals("a failed read is not kept", String.valueOf(file[1]), Hosts.call("ReadPublicData true true true true true"));
			ef[ef.length - 261] ^= 1;
		}
	}

	@Test
	public void holderSignatureImageIsOnVersion2CardsOnly() throws Exception {
		Card card = Hosts.insert();
		Hosts.call("Initialize");
		// Card builds EF 0207 only when the version is not 1, so here the read succeeds and on the
		// version 1 card below it gives -360.
		assertEquals("", Hosts.call("ReadHolderSignatureImage"));
		byte[] ef = card.files.get(0x0207);
		int length = (ef[6] & 0xFF) << 8 | ef[7] & 0xFF;
		assertEquals(mime(java.util.Arrays.copyOfRange(ef, 8, 8 + length)), Hosts.call("GetHolderSignatureImage"));
		// 344 Base64 characters without the CRLF breaks is 256 bytes: ceil(256 / 3) * 4 = 344.
		assertEquals(344, Hosts.call("GetHolderSignatureImageSignature").replace("\r\n", "").length());
		assertEquals("", Hosts.call("ReadPublicData true true true true true"));
		assertEquals("Ahmed Mohammed Ali", Hosts.call("GetFullName"));
		Hosts.insert("version=1");
		Hosts.call("Initialize");
		assertEquals("-360", Hosts.call("ReadHolderSignatureImage"));
	}

	@Test
	public void rawFilesAreExportedAsRead() throws Exception {
		Card card = Hosts.insert();
		Hosts.call("Initialize");
		Hosts.call("ReadPublicData true true true true true");
		Hosts.call("ReadHolderSignatureImage");
		String[][] exports = { { "GetEF_IDN_CN", "0201" }, { "GetEF_Photography", "0202" }, { "GetEF_NonModifiableData", "0203" },
				{ "GetEF_ModifiableData", "0205" }, { "GetEF_RootCertificate", "0206" }, { "GetEF_HomeAddress", "0A02" },
				{ "GetEF_WorkAddress", "0A03" }, { "GetEF_HolderSignatureImage", "0207" } };
		for (String[] export : exports) {
			assertEquals(export[0], mime(card.files.get(Integer.parseInt(export[1], 16))), Hosts.call(export[0]));
		}
	}

	@Test
	public void serialNumberVersionAndCertificatesByCardVersion() throws Exception {
		// Version 2 gives serial 0102030405060202, read back as 01 02 03 04 05 06 02 02.
		for (String version : new String[] { "1", "2" }) {
			Hosts.insert("version=" + version, "serial=0102030405060" + version + "0" + version);
			Hosts.call("Initialize");
			assertEquals(version, Hosts.call("GetCardVersion"));
			assertEquals("01 02 03 04 05 06 0" + version + " 0" + version, Hosts.call("GetCardSerialNumber"));
			assertEquals(hex(SharedRule.certificate(SharedRule.keyStore(), "cardsign").getEncoded()), Hosts.call("GetSignCertificate"));
			assertEquals(hex(SharedRule.certificate(SharedRule.keyStore(), "cardauth").getEncoded()), Hosts.call("GetAuthCertificate"));
		}
	}

	private static String hex(byte[] data) {
		return HexFormat.ofDelimiter(" ").withUpperCase().formatHex(data);
	}

	@Test
	public void fingerprintsOnTheCard() throws Exception {
		Hosts.insert();
		Hosts.call("Initialize");
		// GetFingerIndex takes a 1-based position in the card's finger list; the default image's
		// two fingers carry codes 1 and 6.
		assertEquals("2", Hosts.call("GetNumberOfAvailableFingerprints"));
		assertEquals("1", Hosts.call("GetFingerIndex 1"));
		assertEquals("6", Hosts.call("GetFingerIndex 2"));
		Hosts.insert("fingers=3");
		Hosts.call("Initialize");
		assertEquals("1", Hosts.call("GetNumberOfAvailableFingerprints"));
		assertEquals("3", Hosts.call("GetFingerIndex 1"));
		assertEquals("-1", Hosts.call("GetFingerIndex 2"));
	}

	@Test
	public void theWindowShowsThePlaceholderThenTheCardPhoto() throws Exception {
		Page before = new Page();
		assertEquals(Color.WHITE, pixel(before));
		before.getFrame().dispose();
		Page page = Hosts.page();
		Hosts.insert();
		Hosts.call("Initialize");
		Hosts.call("ReadPublicData true false false true");
		Color photo = pixel(page);
		// Only red and blue are checked, each within 11 of the test photo's colour.
		assertTrue(photo.toString(), Math.abs(photo.getRed() - 170) < 12 && Math.abs(photo.getBlue() - 230) < 12);
	}

	private static Color pixel(Page page) throws Exception {
		// Gives the window time to repaint before the screen is sampled.
		Thread.sleep(500);
		Point[] origin = new Point[1];
		// The position is read on the Swing event thread; the one-element array carries it out of
		// the lambda.
		SwingUtilities.invokeAndWait(() -> origin[0] = page.getApplet().getContentPane().getLocationOnScreen());
		return new Robot().getPixelColor(origin[0].x + 5, origin[0].y + 5);
	}
}
