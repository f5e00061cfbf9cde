/*
 * Drives CardApplication's reads against ScriptedCard with a 600-byte file whose byte i holds i
 * mod 256, so each chunk can be checked by content. readBinary answers from the P1-P2 offset and
 * Le.
 */
package jalderio.jio.applications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class CardApplicationTest {
	private static final byte[] FILE = new byte[600];
	static {
		for (int i = 0; i < FILE.length; i++) {
			FILE[i] = (byte) i;
		}
	}

	/** READ BINARY over FILE by offset and Le; a read past the end is answered short. */
	private static byte[] readBinary(byte[] command) {
		int offset = ((command[2] & 0xFF) << 8) | (command[3] & 0xFF);
		int end = Math.min(FILE.length, offset + (command[4] & 0xFF));
		return ScriptedCard.reply(Arrays.copyOfRange(FILE, offset, end), 0x9000);
	}

	private static CardApplication application(ScriptedCard card) {
		CardApplication application = new CardApplication();
		application.card = card;
		return application;
	}

	@Test
	public void readAllReadsChunksUntilAShortOne() {
		ScriptedCard card = new ScriptedCard(CardApplicationTest::readBinary);
		assertArrayEquals(FILE, application(card).readAll());
		// The reads are chunks of 253 bytes at offsets 0, 253 and 506 (0x01FA). The third returns
		// only 94 bytes, fewer than asked, which ends the loop.
		assertEquals(3, card.commands.size());
		assertArrayEquals(new byte[] { 0, (byte) 0xB0, 0x01, (byte) 0xFA, (byte) 0xFD }, card.commands.get(2));
	}

	@Test
	public void readAllRetriesWithTheLengthTheCardGives() {
		// The first full-length read gets 6C10; the test expects just the first 0x10 bytes of the
		// file.
		ScriptedCard card = new ScriptedCard(c -> (c[4] & 0xFF) == 0xFD
				? new byte[] { 0x6C, 0x10 } : readBinary(c));
		assertArrayEquals(Arrays.copyOf(FILE, 0x10), application(card).readAll());
	}

	@Test
	public void aRefusedReadDiscardsWhatWasRead() {
		// Offsets 0 and 253 have P1 = 0 and succeed, while offset 506 has P1 = 1 and gets 6A82.
		// Both calls therefore expect null rather than the 506 bytes already read.
		ScriptedCard card = new ScriptedCard(c -> c[2] == 0 ? readBinary(c) : new byte[] { 0x6A, (byte) 0x82 });
		assertNull(application(card).readAll());
		assertNull(application(card).readBytes(600));
	}

	@Test
	public void readBytesShrinksOnlyTheLastChunk() {
		ScriptedCard card = new ScriptedCard(CardApplicationTest::readBinary);
		assertArrayEquals(Arrays.copyOf(FILE, 300), application(card).readBytes(300));
		// 300 − 253 = 47.
		assertEquals(47, card.commands.get(1)[4]);
	}

	@Test
	public void aRefusedSignatureIsNotReadBack() {
		// version 2: COMPUTE DIGITAL SIGNATURE refused, while GET RESPONSE still has an earlier answer
		ScriptedCard card = new ScriptedCard(c -> c[1] == (byte) 0xC0 ? ScriptedCard.reply(new byte[] { 1 }, 0x9000) : new byte[] { 0x69, (byte) 0x82 });
		assertNull(new AppVariantReader(card, 2).readSignature());
	}
}
