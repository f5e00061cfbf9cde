/*
 * Returns the modifiable EF from the reader's public data, encoded as Base64. A status error
 * yields its code as text.
 */
package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;

import jalderio.ae.exceptions.StatusException;
import jalderio.ae.utils.ByteUtils;

final class CertBase64Action implements PrivilegedAction
{
	private PublicDataReader reader;

	CertBase64Action(PublicDataReader reader){
		this.reader=reader;
	}
	
	private String readCertBase64(){
		
		byte[] data;
		try {
			data=reader.readerHandle.getPublicData().getModifiableEf();
			// Both null and zero-length data return null rather than an empty string, so callers
			// must handle null.
			if (data == null || data.length == 0)
				return null;
			return ByteUtils.encodeBase64(data);
		} catch (StatusException e) {
			return String.valueOf(e.getErrorCode());
		}
	}
	
	@Override
	public final Object run() {
		return readCertBase64();
	}
}
