/*
 * Feeds verifyCipheredPin a card that answers only a status word, and checks the mapping: 9000
 * gives 0, 63C2 gives -39, 6983 gives -40 and 6F00 gives -41.
 */
package jalderio.jio.applications;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CardRecordReaderTest {

	private static long verifyCipheredPin(int sw) {
		return new CardRecordReader(new ScriptedCard(c -> ScriptedCard.reply(new byte[0], sw))).verifyCipheredPin(new byte[10]);
	}

	@Test
	public void cipheredPinCheckMapsTheCardsAnswer() {
		assertEquals(0, verifyCipheredPin(0x9000));
		assertEquals(-39, verifyCipheredPin(0x63C2));
		assertEquals(-40, verifyCipheredPin(0x6983));
		assertEquals(-41, verifyCipheredPin(0x6F00));
	}
}
