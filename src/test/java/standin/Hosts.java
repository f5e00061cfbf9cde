package standin;

import java.io.IOException;
import java.nio.file.Path;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

/**
 * The hosts the job tests run on: one page stand-in with the applet, and a card stand-in put into
 * pcscd's virtual reader (vpcd, which .ci/run starts with pcscd).
 */
final class Hosts {
	static final Path IMAGE = Path.of("stubs/card/card.properties");
	private static Page page;
	private static Card card;
	private static Vg vg;

	private Hosts() {
	}

	static String call(String line) throws Exception {
		return page().call(line);
	}

	/** The VG stand-in, on a free port, with nothing revoked and untampered answers. */
	static Vg vg() throws Exception {
		if (vg == null) {
			vg = new Vg(0);
		}
		vg.revoked.clear();
		vg.tamperResponses = false;
		return vg;
	}

	static Page page() throws Exception {
		if (page == null) {
			page = new Page();
		}
		return page;
	}

	/** Puts a card made from the image (with key=value overrides) into the reader. */
	static Card insert(String... overrides) throws Exception {
		remove();
		Card inserted = new Card(IMAGE, overrides);
		Thread thread = new Thread(() -> {
			try {
				inserted.serve("127.0.0.1", 35963);
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		thread.setDaemon(true);
		thread.start();
		card = inserted;
		if (!terminal().waitForCardPresent(20000)) {
			throw new IllegalStateException("vpcd did not see the card stand-in");
		}
		return card;
	}

	static void remove() throws Exception {
		if (card != null) {
			card.stop();
			card = null;
			terminal().waitForCardAbsent(20000);
		}
	}

	private static CardTerminal terminal() {
		return TerminalFactory.getDefault().terminals().getTerminal("Virtual PCD 00 00");
	}
}
