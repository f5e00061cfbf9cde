package jalderio.jio.readersmgt;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.readersmgt.CardAtrs;
import jalderio.ae.readersmgt.CardInfo;
import jalderio.ae.readersmgt.CardType;
import jalderio.ae.readersmgt.ConnectionStatus;
import jalderio.jio.biometrics.CardBiometrics;
import jalderio.jio.pki.CardPki;
import jalderio.jio.publicdata.PublicDataReader;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

/**
 * CardReader is a class to represent a pcsc card reader, and a connection to a card in a slot, if the slot is active. CardReader
 * can be obtained from the ReaderManager class which scans the PC for readers and cards inserted in those readers and provide them as they
 * are.
 * 
 */
public final class CardReader extends jalderio.ae.readersmgt.CardReader {

    /** the javax.smartcardio terminal. */
    private CardTerminal terminal;

    /** The card. */
    private Card card;

    /** The card channel. */
    private CardChannel cardChannel;

    /** The id app reader. */
    private PublicDataReader publicData;

    /** The biometrics. */
    private CardBiometrics biometrics;

    /** The pki. */
    private CardPki pki;

    /**
     * Instantiates a new reader.
     */
    public CardReader() {
        super();
        // The reader starts with connection status 0 until readAtrAndType runs.
        this.setConnectionStatus(ConnectionStatus.statusDisconnected);
    }

    /**
     * Instantiates a new reader, creating a link to the card which may be in slot on the reader, and may not be present.
     * 
     * @param terminal the terminal
     */
    public CardReader(CardTerminal terminal) {
        // Creating a reader does not connect to the card. The connection is made by
        // readAtrAndType.
        super();
        this.terminal = terminal;
        this.setReaderName(terminal.getName());
        this.setConnectionStatus(ConnectionStatus.statusDisconnected);
    }

    /**
     * Gets the atr.
     * 
     * @return the atr
     */
    @Override
    public byte[] getAtr() {
        // The ATR is read lazily. A StatusException is printed and not rethrown, so null is
        // returned when no card can be read.
        if (super.getAtr() == null) {

            try {
                this.readAtrAndType();
            } catch (StatusException e) {
                e.printStackTrace();
            }
        }
        return super.getAtr();
    }

    /**
     * Read ATR and types. Using the javax.smartcardio API, connect to the card and read the ATR of the card.
     * 
     * @throws StatusException if no card is present or the ATR can not be read
     */
    @Override
    public void readAtrAndType() throws StatusException {
        try {
            // This error code lets ReaderManager tell an empty slot from other failures.
            if (!terminal.isCardPresent()) {
                throw new StatusException("no card present at: " + terminal,
                        ExceptionCodes.E_NO_CARDS_PRESENT);
            }
            // "*" lets javax.smartcardio connect with any protocol the card supports.
            this.card = terminal.connect("*");
            if (card == null) {
                this.setConnectionStatus(ConnectionStatus.statusFailed);
                return;
            }
            ATR atr = card.getATR();
            if (atr == null || atr.getBytes() == null) {
                throw new StatusException("Can not extract ATR", ExceptionCodes.E_ATR_NOT_EXTRACTED);
            }
            this.setAtr(atr.getBytes());
            this.setConnectionStatus(ConnectionStatus.statusConnected);
            // ATR patterns are tested in this order and the first match wins.
            if (CardAtrs.matchesUaeCardAtr(getAtr())) {
                this.setCardType(CardType.cardTypeUae);
            } else if (CardAtrs.matchesOtherAtr(getAtr())) {
                this.setCardType(CardType.cardTypeNone);
            } else if (CardAtrs.matchesTestAtr(getAtr())) {
                this.setCardType(CardType.cardTypeTest);
            } else {
                this.setCardType(CardType.cardTypeUnknown);
            }
        } catch (CardException cardException) {
            // The CardException is rethrown without an exception code.
            throw new StatusException(cardException.getMessage());
        }
    }

    /**
     * Disconnects the card; the next getCard connects again.
     */
    void releaseCard() {
        try {
            if (card != null) {
                card.disconnect(false);
            }
        } catch (CardException cardException) {
            cardException.printStackTrace();
        }
        card = null;
        this.setAtr(null);
    }

    /**
     * Gets the card channel.
     * 
     * @return the card channel
     */
    public CardChannel getCardChannel() {
        // The channel is created once, so its cached serial number and version are shared by all
        // callers.
        if (cardChannel == null) {
            cardChannel = new CardChannel(this);
        }
        return cardChannel;
    }

    /**
     * get the javax.smartcardio card which represent the physical card as it was read by javax.smartcardio
     * {@link CardTerminal#connect(String protocol) connect} function.
     * 
     * @return the card
     */
    public Card getCard() {
        // Reading the ATR also connects the card, so card stays null if no card is present.
        if (card == null) {
            this.getAtr();
        }
        return card;
    }

    /**
     * Gets the id application reader.
     * 
     * @return the id application reader
     */
    public PublicDataReader getPublicData() {
        // One PublicDataReader per reader keeps its loaded application cached across calls.
        if (publicData == null) {
            publicData = new PublicDataReader(this);
        }
        return publicData;
    }

    /**
     * Gets the biometrics reader.
     * 
     * @return the biometrics reader
     */
    public CardBiometrics getBiometrics() {
        if (biometrics == null) {
            biometrics = new CardBiometrics(this);
        }
        return biometrics;
    }

    /**
     * Gets the PKI reader.
     * 
     * @return the pki reader
     */
    public CardPki getPki() {
        if (pki == null) {
            pki = new CardPki(this);
        }
        return pki;
    }

    /**
     * Gets the card info.
     * 
     * @return the card info
     */
    @Override
    public CardInfo getInfo() {
        return this.getCardChannel();
    }
}
