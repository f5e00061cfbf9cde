/*
 * Reads the card's biometric template and counts how many of the primary and secondary bits are
 * present, so the result is 0, 1 or 2. If the template read fails, the error code comes back in
 * the same Integer result.
 */
package jalderio.jio.webcomponents;

import jalderio.ae.exceptions.StatusException;

import java.security.PrivilegedAction;

final class CountAppletsTask implements PrivilegedAction {
	private PublicDataReader reader;
	CountAppletsTask(PublicDataReader readerRef) {
		this.reader = readerRef;
	}
	
	private Integer countApplets() {
		int count = 0;
		try {
			reader.readerHandle.getBiometrics().readTemplate();
		} catch (StatusException se) {
			return (int) se.getErrorCode();
		}
		
		if(reader.readerHandle.getBiometrics().getPrimaryBit()!=null) {
			count++;
		} 
		if(reader.readerHandle.getBiometrics().getSecondaryBit()!=null) {
			count++;
		}
		return count;
	}
	
	public Object run() {
		return countApplets();
	}
}
