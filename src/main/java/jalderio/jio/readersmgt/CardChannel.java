package jalderio.jio.readersmgt;

import jalderio.ae.exceptions.StatusException;
import jalderio.ae.readersmgt.CardInfo;
import jalderio.jio.applications.CardInfoApplication;
import jalderio.jio.applications.CardRecordReader;

/**
 * CardChannel is a class that is used to communicate with the card in a reader, and to extract information about the card, such as its
 * serial number and version.
 * 
 */
public final class CardChannel extends CardInfo {

    /** The reader to access the Card. */
    private CardReader reader;

    /** The buffer to hold the card serial number. */
    private byte[] cachedSerialNumber;

    /** The version. */
    private int cachedVersion;

    /**
     * Instantiates a new card channel.
     * 
     * @param reader the reader whose card is accessed
     */
    public CardChannel(CardReader reader) {
        super(reader);
        this.reader = reader;
    }

    /**
     * Get the card serial number (CSN) as extracted from the card. This method is expected to be called when the card reader is connected to
     * a physical card, otherwise, it might throw or return empty array, or zero length array.
     * 
     * @return byte[] which holds the CSN, null if not connected.
     */
    @Override
    public byte[] fetchSerialNumber() throws StatusException {

        // Only a non-null serial number is cached, so after a failed activation the card is read
        // again on the next call. The cache lives as long as this channel, and CardReader creates
        // one channel per reader.
        if (cachedSerialNumber != null) {
            return cachedSerialNumber;
        }

        CardRecordReader recordReader = new CardRecordReader(reader.getCard());
        boolean activated = recordReader.selectApplet();
        if (activated) {
            cachedSerialNumber = recordReader.readSerialNumber();
        }

        return cachedSerialNumber;
    }

    /**
     * Return the version of the information stored on the card as encoded on the card.
     * 
     * @return the version
     */
    @Override
    public int fetchVersion() throws StatusException {

        // Zero means "not read yet", so a version of 0 from the card is read again on every call.
        if (cachedVersion != 0) {
            return cachedVersion;
        }

        CardInfoApplication application = new CardInfoApplication(reader.getCard());
        if (application.selectApplet()) {
            cachedVersion = application.getVersion();
        }

        return cachedVersion;
    }

    /**
     * Gets the card's cryptogram over a challenge.
     * 
     * @param challenge the challenge bytes
     * @return the cryptogram, or null if the file could not be activated
     */
    public byte[] getCryptogram(byte[] challenge) {

        // The file is activated again on every command.
        CardRecordReader recordReader = new CardRecordReader(reader.getCard());
        boolean activated = recordReader.selectApplet();
        if (activated) {
            return recordReader.generateCryptogram(challenge);
        }
        return null;
    }

    /**
     * Ends the connection to the card, so that the next call that needs the card connects again.
     */
    public void release() {
        reader.releaseCard();
    }
}
