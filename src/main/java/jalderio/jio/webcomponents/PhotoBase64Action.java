/*
 * Returns the EF index from the reader's public data, encoded as Base64. A status error is
 * printed, and its code is returned as text.
 */
package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;

import jalderio.ae.exceptions.StatusException;
import jalderio.ae.utils.ByteUtils;

final class PhotoBase64Action implements PrivilegedAction
{
	private PublicDataReader reader;
	
	PhotoBase64Action(PublicDataReader reader){
		this.reader=reader;
	}
	
	private String readPhotoBase64(){
		byte[] data;
		try {
			data=reader.readerHandle.getPublicData().getEfIndex();
			// Both absent and zero-length data return null rather than an empty string.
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
		return readPhotoBase64();
	}
}
