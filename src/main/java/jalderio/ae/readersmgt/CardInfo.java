/*
 * Reads a card's serial number and version through the native wrapper, using the connection handle
 * of the CardReader it was built for. The version is fetched once and cached, while each serial
 * number call goes back to the card. A zero or null native result becomes a StatusException
 * carrying the wrapper's last error status.
 */
package jalderio.ae.readersmgt;

import jalderio.ae.UAEIDCardLibJavaWrapper;
import jalderio.ae.exceptions.StatusException;
import lombok.SneakyThrows;

public class CardInfo {

    private CardReader reader = null;
    private byte[] serialNumber = null;
    /**
     * Zero doubles as "not fetched yet", so the cache only holds once a non-zero version has been
     * read.
     */
    private int version = 0;

    public CardInfo(CardReader reader) {
        this.reader = reader;
    }

    @SneakyThrows
    public byte[] fetchSerialNumber() throws StatusException {
        try {
            // A null reader makes this call throw NullPointerException, which the generic catch
            // wraps into a StatusException.
            serialNumber = UAEIDCardLibJavaWrapper
                    .MW_GetCardSerialNumber(reader.getConnectionHandle());
            if (serialNumber == null) {
                throw new StatusException(
                        UAEIDCardLibJavaWrapper.MW_GetLastErrorStatus());
            }
        } catch (StatusException e) {
            throw e;
        } catch (Exception e) {
            throw new StatusException(e);
        }

        return serialNumber;
    }

    @SneakyThrows
    public int fetchVersion() throws StatusException {
        // One time fetch
        if (version != 0) {
            return version;
        }
        try {
            // Get card version
            version = UAEIDCardLibJavaWrapper
                    .MW_GetCardVersion(reader.getConnectionHandle());
            if (version == 0) {
                throw new StatusException(
                        UAEIDCardLibJavaWrapper.MW_GetLastErrorStatus());
            }
        } catch (StatusException e) {
            throw e;
        } catch (Exception e) {
            throw new StatusException(e);
        }
        return version;
    }
}
