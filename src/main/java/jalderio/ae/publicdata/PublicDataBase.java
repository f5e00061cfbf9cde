package jalderio.ae.publicdata;

import jalderio.ae.readersmgt.CardReader;

/**
 * Base of the public data readers: holds the reader whose card they read.
 */
public class PublicDataBase {
	protected CardReader cardReader;

	public PublicDataBase(CardReader cardReader) {
		this.cardReader = cardReader;
	}
}
