/*
 * Checks CertificateUtils' TLV helpers on records made of a 2-byte tag, a 2-byte big-endian length
 * and the value.
 */
package jalderio.jio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CertificateUtilsTest {
	// two records: tag E101 "AB", tag E102 "C"
	private static final byte[] RECORDS = { (byte) 0xE1, 0x01, 0x00, 0x02, 'A', 'B', (byte) 0xE1, 0x02, 0x00, 0x01, 'C' };

	@Test
	public void parseTlvRecordsPicksByTagOrTakesAll() {
		assertArrayEquals(new byte[][] { { 'C' } }, CertificateUtils.parseTlvRecords(RECORDS, 0xE102));
		// A tag of -1 takes every record.
		assertEquals(2, CertificateUtils.parseTlvRecords(RECORDS, -1).length);
		// A tag with no record yields an empty array, not null.
		assertEquals(0, CertificateUtils.parseTlvRecords(RECORDS, 0xE103).length);
	}

	@Test
	public void aTruncatedRecordIsZeroFilled() {
		byte[] truncated = { 0x01, 0x02, 0x00, 0x03, 'x' };
		// The length says 3 but only one byte follows, so the two missing bytes come back as
		// zeros.
		assertArrayEquals(new byte[] { 'x', 0, 0 }, CertificateUtils.parseTlvRecords(truncated, 0x0102)[0]);
	}

	@Test(expected = IllegalArgumentException.class)
	public void emptyTlvIsRefused() {
		CertificateUtils.parseTlvRecords(new byte[0], -1);
	}

	@Test
	public void extractPayloadKeepsTheFileUpToItsSignatureRecord() {
		// outer TLV of 11 bytes: the records, the last one a 3-byte signature
		byte[] file = { 0x02, 0x02, 0x00, 0x0B, 0x60, 0x03, 0x00, 0x00, 0x60, 0x04, 0x00, 0x03, 's', 'i', 'g' };
		byte[] head = { 9, 9 };
		// The result is the head, then the file up to but not including the 6004 record whose
		// value is the signature; the outer length 0x0B is kept as it was.
		assertArrayEquals(new byte[] { 9, 9, 0x02, 0x02, 0x00, 0x0B, 0x60, 0x03, 0x00, 0x00 },
				CertificateUtils.extractPayload(head, file, new byte[] { 's', 'i', 'g' }));
	}
}
