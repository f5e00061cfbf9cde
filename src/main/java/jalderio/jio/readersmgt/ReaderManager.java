package jalderio.jio.readersmgt;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.readersmgt.ReaderScanner;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

/**
 * ReaderManager is the class that is used to scan for readers in a PC that "might" house a card. What is really possible is:
 * <ul>
 * <li>List the readers, even if some of them have no cards in slots.</li>
 * <li>For each reader call functions which depend on javax.smartcardio.Card(), will return not connected, or will throw error.</li>
 * </ul>
 * 
 */
public final class ReaderManager extends ReaderScanner {
    /**
     * The factory is static and shared by all instances. establishContext must run before
     * refreshReaders, or terminals() is called on null.
     */
    private static TerminalFactory terminalFactory = null;

    /**
     * Refresh readers by issuing a new set of CardReader objects.
     * 
     * @throws StatusException if the terminals can not be listed
     */
    @Override
    public void refreshReaders() throws StatusException {
        try {
            // The previous readers' card connections are released, and with no terminals no
            // reader stays.
            if (this.getReaders() != null) {
                for (jalderio.ae.readersmgt.CardReader previous : this.getReaders()) {
                    ((CardReader) previous).releaseCard();
                }
            }
            this.setReaders(new CardReader[0]);
            List<CardReader> localReaders = new ArrayList<CardReader>();
            List<CardTerminal> t = terminalFactory.terminals().list();
            for (CardTerminal terminal : t) {
                CardReader reader = new CardReader(terminal);
                try {
                    // Per-terminal failures are not rethrown, so readers with empty slots are
                    // still listed.
                    reader.readAtrAndType();
                } catch (StatusException exception) {
                    if (exception.getErrorCode() == ExceptionCodes.E_NO_CARDS_PRESENT) {
                        System.out.println(exception.getMessage());
                    } else {
                        exception.printStackTrace();
                    }

                }
                localReaders.add(reader);
                // The array is rebuilt and set after each terminal.
                CardReader[] readers = new CardReader[localReaders.size()];
                for (int j = 0; j < localReaders.size(); j++) {
                    readers[j] = localReaders.get(j);
                }
                this.setReaders(readers);
            }
        } catch (CardException exception) {
            // Only a failure to list terminals is rethrown.
            exception.printStackTrace();
            throw new StatusException(exception);
        }
    }

    /**
     * Establish the PC Communication context to enable querying for slots in the PC.
     */
    @Override
    public void establishContext() {
        terminalFactory = TerminalFactory.getDefault();
    }

}
