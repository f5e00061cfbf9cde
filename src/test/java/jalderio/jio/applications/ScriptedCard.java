/*
 * Lets tests drive card code without a reader. Every command sent on the basic channel is recorded
 * in commands and answered by the supplied function, whose bytes become the ResponseAPDU.
 * Exclusive access and disconnect do nothing, while logical channels, control commands and
 * ByteBuffer transmit throw.
 */
package jalderio.jio.applications;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * A javax.smartcardio Card whose answers come from a function of each command; it records the
 * commands it was sent.
 */
public final class ScriptedCard extends Card {
	/**
	 * Holds the raw command bytes in the order sent, shared by every channel getBasicChannel
	 * returns; tests read CLA, INS, P1, P2 and Le from them.
	 */
	public final List<byte[]> commands = new ArrayList<>();
	private final Function<byte[], byte[]> answer;

	public ScriptedCard(Function<byte[], byte[]> answer) {
		this.answer = answer;
	}

	/** Answers with the given data followed by the status word. */
	public static byte[] reply(byte[] data, int sw) {
		// For example, reply({1}, 0x9000) gives {1, 0x90, 0x00}; the status word is written
		// big-endian.
		return ByteBuffer.allocate(data.length + 2).put(data).putShort((short) sw).array();
	}

	@Override
	public ATR getATR() {
		return new ATR(new byte[] { 0x3B, 0x00 });
	}

	@Override
	public String getProtocol() {
		return "T=1";
	}

	@Override
	public CardChannel getBasicChannel() {
		return new CardChannel() {
			@Override
			public Card getCard() {
				return ScriptedCard.this;
			}

			@Override
			public int getChannelNumber() {
				return 0;
			}

			@Override
			public ResponseAPDU transmit(CommandAPDU command) {
				commands.add(command.getBytes());
				// The answer must be at least two bytes long, since ResponseAPDU rejects a shorter
				// array.
				return new ResponseAPDU(answer.apply(command.getBytes()));
			}

			@Override
			public int transmit(ByteBuffer command, ByteBuffer response) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void close() {
			}
		};
	}

	@Override
	public CardChannel openLogicalChannel() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void beginExclusive() {
	}

	@Override
	public void endExclusive() {
	}

	@Override
	public byte[] transmitControlCommand(int controlCode, byte[] command) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void disconnect(boolean reset) {
	}
}
