/*
 * Returns the photo EF from the reader's public data, encoded as Base64. A status error yields its
 * code as text.
 */
package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;

import jalderio.ae.exceptions.StatusException;
import jalderio.ae.utils.ByteUtils;

final class DataBase64Action implements PrivilegedAction
{
	private PublicDataReader reader;

	DataBase64Action(PublicDataReader reader){
		this.reader=reader;
	}
	
	private String readDataBase64(){
		
		byte[] data;
		try {
			data=reader.readerHandle.getPublicData().getPhotoEf();
			// Both absent and zero-length data give null, not an encoded empty string.
			if (data == null || data.length == 0)
				return null;
			return ByteUtils.encodeBase64(data);
		} catch (StatusException e) {
			return String.valueOf(e.getErrorCode());
		}
	}
	
	@Override
	public final Object run() {
		return readDataBase64();
	}
}
