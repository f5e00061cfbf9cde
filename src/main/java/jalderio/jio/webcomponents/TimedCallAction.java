/*
 * Signs a Base64-decoded challenge with the card PKI through a secure-messaging client and returns
 * the response string. Start and end timestamps are printed around the signing call. On a handled
 * failure, it returns a numeric error code as text.
 */
package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.sm.client.SmServiceClient;
import jalderio.ae.utils.ByteUtils;

final class TimedCallAction implements PrivilegedAction
{
	private PublicDataReader reader;
	private String serverUrl,encodedData, pin;
	
	TimedCallAction(PublicDataReader reader, String serverUrl, String encodedData, String pin){
		this.reader=reader;
		this.serverUrl=serverUrl;
		this.encodedData=encodedData;
		this.pin=pin;
	}
	
	private String signChallenge(){
		byte[] incomingData;
		String response;
		// service id 6; reset to 0 once the call is done
		SmServiceClient client=new SmServiceClient(serverUrl,reader.encryptParameters,6);
		client.setClientVersion(reader.getAppletVersion());	
		try {
			// Input that decodes to null returns the invalid-argument code before any signing call
			// is made.
			if((incomingData=ByteUtils.decodeBase64(encodedData))==null){
				return ""+ExceptionCodes.INVALID_ARGUMENT_VALUE_EXCEPTION;
			}
			System.out.println("ST (ms) : "+System.currentTimeMillis());
			response = reader.readerHandle.getPki().signChallenge(pin, incomingData, client);
			// The client is reset to service 0 and then closed, both after success and after a
			// status error.
			client.resetServiceId(0);
			client.closeContexts();			
			System.out.println("ET (ms) : "+System.currentTimeMillis());			
		} catch (StatusException e) {
			try {
				client.resetServiceId(0);
				client.closeContexts();				
			} catch (StatusException e1) {
				// A failure during cleanup takes precedence, so its code replaces the signing
				// error's code.
				return String.valueOf(e1.getErrorCode());
			}
			return String.valueOf(e.getErrorCode());				
		}
		// This line is reached only when decoding, signing and cleanup all succeed.
		return response;
	}

	@Override
	public final Object run() {
		return signChallenge();
	}
}
