package jalderio.jio.webcomponents;

import jalderio.ae.exceptions.StatusException;

import java.security.PrivilegedAction;

import sun.misc.BASE64Encoder;

final class ReadCertificate1Task implements PrivilegedAction {
	private PublicDataReader reader;
	ReadCertificate1Task(PublicDataReader readerRef) {
		this.reader = readerRef;
	}
	/**
	 * Returns the first certificate as Base64, null when the card has none, or the StatusException
	 * error code as a decimal string.
	 */
	private String readCertificateBase64()  {
		String strOut = null;
		try {
			byte[] certificateByteArray;
			certificateByteArray = reader.readerHandle.getCardData().getCertificate1();
			if(certificateByteArray==null || certificateByteArray.length==0) return null;
			strOut = new BASE64Encoder().encode(certificateByteArray);
			return strOut;
		} catch (StatusException se) {
			return String.valueOf(se.getErrorCode());
		}
	}
	public Object run() {
		return readCertificateBase64();
	}
}
