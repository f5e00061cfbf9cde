package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;

import jalderio.ae.exceptions.StatusException;
import sun.misc.BASE64Encoder;

final class FingerprintBase64Action implements PrivilegedAction
{
	private PublicDataReader reader;
	
	FingerprintBase64Action(PublicDataReader reader){
		this.reader=reader;
	}
	
	private String readFingerprintBase64(){
		byte[] data;
		try {
			data=reader.readerHandle.getPublicDataService().getFingerprintBytes();
			if (data == null || data.length == 0)
				return null;
			return new BASE64Encoder().encode(data);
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
