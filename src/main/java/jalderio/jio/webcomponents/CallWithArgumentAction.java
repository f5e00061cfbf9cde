/*
 * Signs Base64-decoded input with CAdES through the card PKI and a secure-messaging service
 * client, and returns the signature as one unsplit string. When a handled failure occurs, the
 * result is instead a decimal error code rendered as text.
 */
package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;
import java.security.cert.CertificateEncodingException;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.sm.client.SmServiceClient;
import jalderio.ae.utils.ByteUtils;

final class CallWithArgumentAction implements PrivilegedAction
{
	private PublicDataReader reader;
	private String serverUrl,encodedData, pin,policy;
	
	CallWithArgumentAction(PublicDataReader reader, String serverUrl, String encodedData, String pin, String policy){
		this.reader=reader;
		this.serverUrl=serverUrl;
		this.encodedData=encodedData;
		this.pin=pin;
		this.policy=policy;
	}
	
	private String callWithArgument(){
		byte[] incomingData;
		String response;	
		// service id 7; reset to 0 once the call is done
		SmServiceClient client=new SmServiceClient(serverUrl,reader.encryptParameters,7);
		client.setClientVersion(reader.getAppletVersion());
		try {
			incomingData=ByteUtils.decodeBase64(encodedData);	
			response = reader.readerHandle.getPki().signCades(pin, incomingData, policy, client);
			// Resetting to service 0 before closing the contexts is the same order the two failure
			// paths use.
			client.resetServiceId(0);
			client.closeContexts();
		} catch(CertificateEncodingException e) 
		{
			try {
				client.resetServiceId(0);
				client.closeContexts();				
			} catch (StatusException e1) {
				// A failure during cleanup takes precedence, so its code is returned instead of
				// the certificate error.
				return String.valueOf(e1.getErrorCode());
			}
			// A certificate encoding problem maps to a fixed code, not to one read from the
			// exception.
			return ""+ExceptionCodes.E_VG_CERTIFICATE_INVALID;
		
		} 
		catch (StatusException e) {
			try {
				client.resetServiceId(0);
				client.closeContexts();				
			} catch (StatusException e1) {
				return String.valueOf(e1.getErrorCode());
			}
			return String.valueOf(e.getErrorCode());				
		}
		// This line is reached only when signing, reset and close all succeed.
		return response;
	}

	@Override
	public final Object run() {
		return callWithArgument();
	}
}
