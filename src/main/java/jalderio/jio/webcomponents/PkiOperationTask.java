/*
 * Signs caller-supplied data with the card's PKI as a privileged action. The Base64 input is
 * decoded, and signData runs with the PIN through a secure-messaging client; its result string is
 * returned as is. A StatusException returns its error code as text. The client is reset and closed
 * after a successful signing and in the handler.
 */
package jalderio.jio.webcomponents;

import jalderio.ae.exceptions.StatusException;
import jalderio.ae.sm.client.SmServiceClient;
import jalderio.ae.utils.ByteUtils;

import java.security.PrivilegedAction;

final class PkiOperationTask implements PrivilegedAction {
	private PublicDataReader reader;
	private String serverUrl;
	private String encodedData;
    private String pin; 
    
	PkiOperationTask(PublicDataReader ref, String serverUrlRef, String encodedDataRef, String pinRef) {
		this.reader = ref;
		this.serverUrl = serverUrlRef;
		this.encodedData = encodedDataRef;
		this.pin = pinRef;
	}
	
	private String runPkiOperation() {
		SmServiceClient smClient = new SmServiceClient(serverUrl, reader.encryptParameters, 5);
		smClient.setClientVersion(reader.getAppletVersion());
		try {
		      // encodedData must be Base64. It is decoded before signData runs with the given PIN.
		      byte[] data = ByteUtils.decodeBase64(encodedData);
		      System.out.println("ST (ms) : "+System.currentTimeMillis());
		      String result = reader.readerHandle.getPki().signData(pin, data, smClient);
		      smClient.resetServiceId(0);
		      smClient.closeContexts();
		      System.out.println("ET (ms) : "+System.currentTimeMillis());
		      return result;
		} catch (StatusException ex) {
			// If the reset or close throws, its code is returned in place of the signing error.
			try { 
		          smClient.resetServiceId(0);
		          smClient.closeContexts(); 
		    }catch (StatusException se) {
		    	return String.valueOf(se.getErrorCode());
		    }
			return String.valueOf(ex.getErrorCode());
		}    
	}
	
	public Object run() {
		return runPkiOperation();
	}
}
