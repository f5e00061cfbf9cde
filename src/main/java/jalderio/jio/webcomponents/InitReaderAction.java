/*
 * Prepares the card readers as a privileged action. It first establishes the reader manager's
 * context and then refreshes the readers. It returns null on success, or the StatusException's
 * code as a String.
 */
package jalderio.jio.webcomponents;

import jalderio.ae.exceptions.StatusException;

import java.security.PrivilegedAction;

final class InitReaderAction implements PrivilegedAction {
	private PublicDataReader reader;
	InitReaderAction(PublicDataReader readerRef) {
		this.reader = readerRef;
	}
	public Object run() {
		try {			
			System.out.println("Initialize with Applet Version : "+reader.getAppletVersion());
			reader.readerManager.establishContext();
			System.out.println("Context Extablish...");
			reader.readerManager.refreshReaders();
			System.out.println("Reader available...");
			return null;
		} catch (StatusException se) {
			return String.valueOf(se.getErrorCode());
		}
	}
}
