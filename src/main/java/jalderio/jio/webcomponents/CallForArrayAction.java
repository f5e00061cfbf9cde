/*
 * Signs Base64-decoded input with CAdES through the card PKI and a secure-messaging service
 * client, then returns the signature as a String array of 200-character pieces. Errors do not
 * throw: each handled failure returns a one-element array that holds a numeric error code as text.
 * The reader supplies the encryption parameters, the applet version and the card handle.
 */
package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;
import java.security.cert.CertificateEncodingException;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.sm.client.SmServiceClient;
import jalderio.ae.utils.ByteUtils;

final class CallForArrayAction implements PrivilegedAction
{
	private PublicDataReader reader;
	private String serverUrl,encodedData, pin,policy;
	
	CallForArrayAction(PublicDataReader reader, String serverUrl, String encodedData, String pin, String policy){
		this.reader=reader;
		this.serverUrl=serverUrl;
		this.encodedData=encodedData;
		this.pin=pin;
		this.policy=policy;
	}
	
	/**
	 * The client is cleaned up on the success path and on both handled failure paths, always by
	 * resetting to service 0 and then closing contexts. If that cleanup fails, its error code
	 * replaces the original one.
	 */
	private String[] callForArray(){
		byte[] incomingData;
		String response;	
		String[] chunks;
		// service id 7; reset to 0 once the call is done
		SmServiceClient client=new SmServiceClient(serverUrl,reader.encryptParameters,7);
		client.setClientVersion(reader.getAppletVersion());
		try {
			incomingData=ByteUtils.decodeBase64(encodedData);	
			System.out.println("ST (ms) : "+System.currentTimeMillis());
			response = reader.readerHandle.getPki().signCades(pin, incomingData, policy, client);
			client.resetServiceId(0);
			client.closeContexts();			
			// The split that follows cuts after every 200th character. A 450-character response
			// gives pieces of 200, 200 and 50, and an empty response gives one empty piece.
			System.out.println("ET (ms) : "+System.currentTimeMillis());
			// split the response into chunks of 200 characters
			chunks=response.split("(?<=\\G.{200})");
		} catch(CertificateEncodingException e) 
		{
			try {
				client.resetServiceId(0);
				client.closeContexts();				
			} catch (StatusException e1) {
				chunks=new String[1];
				chunks[0]=String.valueOf(e1.getErrorCode());
				return chunks;
			}
			chunks=new String[1];
			// A certificate encoding failure is reported with a fixed certificate-invalid code
			// instead of a code taken from an exception.
			chunks[0]=""+ExceptionCodes.E_VG_CERTIFICATE_INVALID;		
		} 
		catch (StatusException e) {
			try {
				client.resetServiceId(0);
				client.closeContexts();				
			} catch (StatusException e1) {
				chunks=new String[1];
				chunks[0]=String.valueOf(e1.getErrorCode());
				return chunks;
			}
			chunks=new String[1];
			chunks[0]=String.valueOf(e.getErrorCode());				
		}
		return chunks;
	}

	@Override
	public final Object run() {
		return callForArray();
	}
}
