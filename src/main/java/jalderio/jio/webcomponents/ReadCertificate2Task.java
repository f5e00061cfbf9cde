/*
 * Reads the card's root-certificate EF through the public-data reader as a privileged action and
 * returns it Base64-encoded.
 */
package jalderio.jio.webcomponents;

import jalderio.ae.exceptions.StatusException;
import jalderio.ae.utils.ByteUtils;

import java.security.PrivilegedAction;


final class ReadCertificate2Task implements PrivilegedAction {
	private PublicDataReader reader;
	ReadCertificate2Task(PublicDataReader readerRef) {
		this.reader = readerRef;
	}
	private String readCertificateBase64()  {
		String strOut = null;
		try {
			byte[] certificateByteArray;
			certificateByteArray = reader.readerHandle.getPublicData().getRootCertificateEf();
			// An absent or zero-length file gives null rather than an empty string; a
			// StatusException gives its error code as a String.
			if(certificateByteArray==null || certificateByteArray.length==0) return null;
			strOut = ByteUtils.encodeBase64(certificateByteArray);
			return strOut;
		} catch (StatusException se) {
			return String.valueOf(se.getErrorCode());
		}
	}
	public Object run() {
		return readCertificateBase64();
	}
}
