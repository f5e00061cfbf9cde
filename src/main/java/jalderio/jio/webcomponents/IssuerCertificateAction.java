/*
 * Loads the card's certificates and returns the PKI sign certificate's encoded bytes as hex,
 * separated by spaces.
 */
package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import jalderio.ae.exceptions.StatusException;
import jalderio.ae.utils.ByteUtils;

final class IssuerCertificateAction implements PrivilegedAction
{
	private PublicDataReader reader;
	
	IssuerCertificateAction(PublicDataReader reader){
		this.reader=reader;
	}
	
	private String readIssuerCertificate(){
		Certificate issuerCert;
		try {
			// The certificates are loaded before the getter is called, on every invocation.
			reader.readerHandle.getPki().loadCertificates();
			issuerCert=reader.readerHandle.getPki().getSignCertificate();
			try {
				return  ByteUtils.toHexString(issuerCert.getEncoded(), " ");
			} catch (CertificateEncodingException e) {
				// An encoding failure is only printed, and control falls through to the
				// empty-string return.
				e.printStackTrace();
			}
		} catch (StatusException e) {
			e.printStackTrace();
			// A status error from loading or getting the certificate returns its code as text.
			return String.valueOf(e.getErrorCode());
		}
		return "";
	}

	@Override
	public final Object run() {
		return readIssuerCertificate();
	}
}
