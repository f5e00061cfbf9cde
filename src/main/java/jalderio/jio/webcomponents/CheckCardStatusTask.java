/*
 * Checks card status as a privileged action. The card's public-data reader answers a challenge
 * through a secure-messaging client, and the status string it gives back is returned unchanged.
 * After a success, and in each handler, the client is reset and closed.
 */
package jalderio.jio.webcomponents;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.sm.client.SmServiceClient;

import java.security.PrivilegedAction;
import java.security.cert.CertificateEncodingException;

final class CheckCardStatusTask implements PrivilegedAction {
	private PublicDataReader reader;
	private String serverUrl;
	
	CheckCardStatusTask(PublicDataReader readerRef, String serverUrlRef) {
		this.reader = readerRef;
		this.serverUrl = serverUrlRef;
	}
	
	private String checkCardStatus() {
		
		System.out.println("CheckCardStatus - Start");
		System.out.println("ST (ms) : "+System.currentTimeMillis());
		SmServiceClient smClient = new SmServiceClient(serverUrl, reader.encryptParameters, 2);
		smClient.setClientVersion(reader.getAppletVersion());
		String vgStatus = null;
		try {
			vgStatus = reader.readerHandle.getPublicData().authenticateChallenge(smClient);
			smClient.resetServiceId(0);
	        smClient.closeContexts();
	        System.out.println("ET (ms) : "+System.currentTimeMillis());
			System.out.println("CheckCardStatus - End");
			return vgStatus;
		} catch (CertificateEncodingException e) {
			// A certificate that cannot be encoded becomes E_VG_CERTIFICATE_INVALID once cleanup
			// succeeds; a failed cleanup returns its own code instead.
			try { 
		          smClient.resetServiceId(0);
		          smClient.closeContexts(); 
		    }catch (StatusException se) {
		    	return String.valueOf(se.getErrorCode());
		    }
			return ExceptionCodes.E_VG_CERTIFICATE_INVALID + "";
		} catch (StatusException se) {
			// Here the StatusException's own code is returned after cleanup.
			try { 
		          smClient.resetServiceId(0);
		          smClient.closeContexts(); 
		    }catch (StatusException se1) {
		    	return String.valueOf(se1.getErrorCode());
		    }
			return String.valueOf(se.getErrorCode());
		}	
	}
	
	public Object run() {
		return checkCardStatus();
	}
}
