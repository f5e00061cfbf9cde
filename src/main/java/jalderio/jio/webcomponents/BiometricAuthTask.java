/*
 * Runs fingerprint verification as a privileged action, with run handing off to
 * authenticateBiometric. That method opens a secure-messaging client for the server URL, captures
 * a finger image, and passes the hex image, its size and the finger type to the card's biometrics
 * verifier. It returns a String: the verifier's token on success, or a numeric error code as text
 * on failure.
 */
package jalderio.jio.webcomponents;

import jalderio.ae.biometrics.webcomponent.CaptureApplet;
import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.sm.client.SmServiceClient;

import java.security.PrivilegedAction;

final class BiometricAuthTask implements PrivilegedAction {
	private PublicDataReader reader;
	private String serverUrl;
	private int fingerType;
	
	BiometricAuthTask(PublicDataReader ref, String serverUrlRef, int fingerTypeRef) {
		this.reader = ref;
		this.serverUrl = serverUrlRef;
		this.fingerType = fingerTypeRef;
	}
	
	private String authenticateBiometric() {
		System.out.println("BiometricAuth - Start");
		SmServiceClient smClient = new SmServiceClient(serverUrl, reader.encryptParameters, 1);
		smClient.setClientVersion(reader.getAppletVersion());
		try {
			// capture finger image
			reader.getAppletContext().getApplet("CaptureApplet");
			CaptureApplet capApp = new CaptureApplet();
			    
			String imageHex = capApp.captureImageHex();
			int imgW = capApp.getImageWidth();
			int imgH = capApp.getImageHeight();
			if(imageHex!=null) System.out.println("Image length : "+imageHex.length());
			System.out.println("Width : "+imgW+" Height : "+imgH);
			
			// A missing image or a non-positive width or height stops here with the capture error
			// code, before any card or server call.
			if(imageHex==null || imgW<=0 || imgH<=0) {
				System.out.println("FP Capture Error");
				return String.valueOf(ExceptionCodes.BIOMETRICS_CAPTURE_EXCEPTION);
			}
				
			System.out.println("ST (ms) : "+System.currentTimeMillis());
			String authToken = reader.readerHandle.getBiometrics().verifyFingerprint(imageHex, imgW, imgH, fingerType, smClient);
			smClient.resetServiceId(0);
	        smClient.closeContexts();
	        System.out.println("ET (ms) : "+System.currentTimeMillis());
			System.out.println("BiometricAuth - End");
			return authToken;
		} catch (StatusException se) {				
			// The client is reset and closed after a failed verification too; if that cleanup
			// throws, its own code replaces the original one.
			try { 
		          smClient.resetServiceId(0);
		          smClient.closeContexts(); 
		    }catch (StatusException se2) {
		    	return String.valueOf(se2.getErrorCode());
		    }
			return String.valueOf(se.getErrorCode());
		}
	}
	
	public Object run() {
		return authenticateBiometric();
	}
}
