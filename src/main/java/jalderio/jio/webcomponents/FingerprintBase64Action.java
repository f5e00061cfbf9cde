/*
 * Returns the card security EF from the reader's public data, encoded as Base64. A status error is
 * printed with its stack trace, and its code is returned as text.
 */
package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;

import jalderio.ae.exceptions.StatusException;
import jalderio.ae.utils.ByteUtils;

final class FingerprintBase64Action implements PrivilegedAction
{
	private PublicDataReader reader;
	
	FingerprintBase64Action(PublicDataReader reader){
		this.reader=reader;
	}
	
	private String readFingerprintBase64(){
		byte[] data;
		try {
			data=reader.readerHandle.getPublicData().getCardSecurityEf();
			// Both null and empty data return null instead of an encoded value.
			if (data == null || data.length == 0)
				return null;
			return ByteUtils.encodeBase64(data);
		} catch (StatusException e) {
			e.printStackTrace();
			return String.valueOf(e.getErrorCode());
		}
	}
	
	@Override
	public final Object run() {
		return readFingerprintBase64();
	}
}
