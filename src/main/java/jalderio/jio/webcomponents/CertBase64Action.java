package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;

import jalderio.ae.exceptions.StatusException;
import sun.misc.BASE64Encoder;

final class CertBase64Action implements PrivilegedAction
{
	private PublicDataReader reader;

	CertBase64Action(PublicDataReader reader){
		this.reader=reader;
	}
	
	private String readCertBase64(){
		
		byte[] data;
		try {
			data=reader.readerHandle.getPublicDataService().getCertificateBytes();
			if (data == null || data.length == 0)
				return null;
			return new BASE64Encoder().encode(data);
		} catch (StatusException e) {
			return String.valueOf(e.getErrorCode());
		}
	}
	
	@Override
	public final Object run() {
		return readCertBase64();
	}
}
