/*
 * Holds one named PC/SC reader's state: the native connection handle, the last ATR, the derived
 * card type and a connection status code. The expected order is setReaderName, connect with a
 * context, readAtrAndType, then getInfo for card data and finally disconnect. Status changes are
 * only stored in fields, so isConnected reports what the last call recorded rather than querying
 * the reader.
 */
package jalderio.ae.readersmgt;

import jalderio.ae.UAEIDCardLibJavaWrapper;
import jalderio.ae.exceptions.StatusException;
import lombok.SneakyThrows;

public class CardReader {

    private String readerName;
    private long connectionHandle;
    private byte[] atr;
    private int cardType;
    private int connectionStatus;
    private CardInfo info;

    public final void setReaderName(String readerName) {
        this.readerName = readerName;
    }

    public byte[] getAtr() {
        return atr;
    }

    public final void setAtr(byte[] atr) {
        this.atr = atr;
    }

    public final long getConnectionHandle() {
        return connectionHandle;
    }

    public final int getConnectionStatus() {
        return connectionStatus;
    }

    public final void setConnectionStatus(int connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public final int getCardType() {
        return cardType;
    }

    public final void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * Needs a reader name first. A zero handle from the native connect is printed and recorded as
     * statusFailed without throwing, so callers must check isConnected.
     */
    public final void connect(long context) throws StatusException {
        if (readerName == null) {
            throw new StatusException("PCSC reader name is null.");
        }

        connectionHandle = UAEIDCardLibJavaWrapper.MW_Connect(context,
                readerName);
        if (connectionHandle == 0) {
            System.out.println("Connection failed : " + connectionHandle);
            connectionStatus = ConnectionStatus.statusFailed;
        } else {
            connectionStatus = ConnectionStatus.statusConnected;
        }
    }

    public void readAtrAndType() throws StatusException {
        // This local shadows the field. On any failure both are set to null and cardType keeps its
        // previous value, because classification is never reached.
        byte[] atr = null;

        // Read the ATR
        try {
            atr = UAEIDCardLibJavaWrapper.MW_GetATR(connectionHandle);
            if (atr == null) {
                throw new StatusException("Can not extract ATR.");
            }
            this.atr = atr;
        } catch (StatusException e) {
            atr = null;
            this.atr = atr;
            throw e;
        } catch (Exception e) {
            atr = null;
            this.atr = atr;
            throw new StatusException(e);
        }

        // Check card type based on the ATR
        if (CardAtrs.matchesUaeCardAtr(atr)) {
            cardType = CardType.cardTypeUae;
        } else if (CardAtrs.matchesTestAtr(atr)) {
            cardType = CardType.cardTypeTest;
        } else if (CardAtrs.matchesOtherAtr(atr)) {
            cardType = CardType.cardTypeNone;
        } else {
            cardType = CardType.cardTypeUnknown;
        }
    }

    /**
     * Created lazily and reused, so the version cached inside CardInfo lasts until disconnect
     * drops it and the next call builds a fresh one.
     */
    public CardInfo getInfo() {
        if (info == null) {
            info = new CardInfo(this);
        }
        return info;
    }

    @SneakyThrows
    public final void disconnect() throws StatusException {
        try {
            long result = UAEIDCardLibJavaWrapper
                    .MW_Disconnect(connectionHandle);
            // A negative native result is a failure; the handle, info and status are then left
            // unchanged.
            if (result < 0) {
                throw new StatusException("Card disconnection failed.");
            }

            // Flush card info
            info = null;

            // Flush the handle
            connectionHandle = 0;
        } catch (StatusException e) {
            throw e;
        } catch (Exception e) {
            throw new StatusException(e);
        }

        // Flag as disconnected
        connectionStatus = ConnectionStatus.statusDisconnected;
    }

    /**
     * Reads latest value from connectionStatus, so if the status is obsolete
     * then, the reader may not be physically connected.
     *
     */
    public final boolean isConnected() {
        if (connectionStatus == ConnectionStatus.statusConnected) {
            return true;
        } else {
            return false;
        }
    }
}
