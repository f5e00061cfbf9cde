package jalderio.ae.readersmgt;

import jalderio.ae.UAEIDCardLibJavaWrapper;
import jalderio.ae.exceptions.StatusException;
import lombok.SneakyThrows;

public class ReaderScanner {

    private CardReader[] readers = null;
    private long context = 0;

    public final CardReader[] getReaders() {
        return readers;
    }

    public final void setReaders(CardReader[] readers){
    	this.readers = readers;
    }

    /**
     * Disconnects the connected readers, then lists and connects the readers
     * again.
     * <p>
     * Reader scanning also tests the type of the card.
     *
     */
    public void refreshReaders() throws StatusException {

        if (context == 0) {
            establishContext();
        }

        // Disconnect readers if any
        if (readers != null) {
            for (int i = 0; i < readers.length; i++) {

                // Disconnect if connected
                if (readers[i].getConnectionStatus() == ConnectionStatus.statusConnected) {
                    try {
                        readers[i].disconnect();
                    } catch (StatusException e) {
                        // Continue
                    }
                }
            }
        }

        // Get the list of readers
        String[] readerNames = UAEIDCardLibJavaWrapper
                .MW_ListReaders(context);
        if (readerNames == null) {
            readers = new CardReader[0];
            return;
        }

        // Create readers
        this.readers = new CardReader[readerNames.length];
        for (int i = 0; i < readerNames.length; i++) {
            this.readers[i] = new CardReader();
            this.readers[i].setReaderName(readerNames[i]);

            // Connect the reader
            try {
                this.readers[i].connect(context);

                // Read ATR and card type
                if (this.readers[i].isConnected()) {
                    this.readers[i].readAtrAndType();
                }
            } catch (StatusException e) {
                e.printStackTrace();
            }
        }
    }

    public final CardReader findCardReader() {

        for (int i = 0; i < readers.length; i++) {
            // Return UAE ID card type
            if (CardType.matchesType(readers[i].getCardType())) {
                return readers[i];
            }
        }

        return null;
    }

    @SneakyThrows
    public void establishContext() {
        try {
            // Check if its already taking place
            if (context <= 0) {
                // Upon first function call, the context must be established.
                // Note: Perform this operation only once.
                context = UAEIDCardLibJavaWrapper.MW_EstablishContext();
                System.out.println("Context Value : " + context);
                if (context == 0) {
                    throw new StatusException(
                            UAEIDCardLibJavaWrapper.MW_GetLastErrorStatus());
                }
            }
        } catch (StatusException e) {
            throw e;
        } catch (Exception e) {
            throw new StatusException(e);
        }
    }
}
