/*
 * Resets the card PIN as a privileged action, guarded by fingerprint verification. A
 * secure-messaging client is opened and a finger image is captured. The PKI verifyFingerprint call
 * then gets the PIN, the hex image, its dimensions and the finger type. The result is a String:
 * "0" on success, otherwise a numeric error code.
 */
package jalderio.jio.webcomponents;

import jalderio.ae.biometrics.webcomponent.CaptureApplet;
import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.sm.client.SmServiceClient;

import java.security.PrivilegedAction;

final class PinResetTask implements PrivilegedAction {
	private PublicDataReader reader;
	private String serverUrl;
	private String pin;
	private int fingerType;
	
	PinResetTask(PublicDataReader ref, String serverUrlRef, String pinRef, int fingerTypeRef) {
		this.reader = ref;
		this.serverUrl = serverUrlRef;
		this.pin = pinRef;
		this.fingerType = fingerTypeRef;
	}
	
	private String resetPin() {
		System.out.println("PinReset - Start");
		SmServiceClient smClient = new SmServiceClient(serverUrl, reader.encryptParameters, 4);
		smClient.setClientVersion(reader.getAppletVersion());
		
		// A null or empty PIN returns the null-argument code before any capture or card access.
		if(pin == null || pin.length() == 0) {
			return String.valueOf(ExceptionCodes.NULL_ARGUMENT_EXCEPTION);
		}
		
		try {
			// capture finger image
			reader.getAppletContext().getApplet("CaptureApplet");
			CaptureApplet capApp = new CaptureApplet();
			    
			String imageHex = capApp.captureImageHex();
			int imgW = capApp.getImageWidth();
			int imgH = capApp.getImageHeight();
			if(imageHex!=null) System.out.println("Image length : "+imageHex.length());
			System.out.println("Width : "+imgW+" Height : "+imgH);
			
			// Missing image data or a non-positive width or height returns the capture error code
			// without contacting the card.
			if(imageHex==null || imgW<=0 || imgH<=0) {
				System.out.println("FP Capture Error");
				return String.valueOf(ExceptionCodes.BIOMETRICS_CAPTURE_EXCEPTION);
			}
				
			System.out.println("ST (ms) : "+System.currentTimeMillis());
			boolean pinReset = reader.readerHandle.getPki().verifyFingerprint(pin, imageHex, imgW, imgH, fingerType, smClient);
			if(pinReset) {
				smClient.resetServiceId(0);
		        smClient.closeContexts();
		        System.out.println("ET (ms) : "+System.currentTimeMillis());
				System.out.println("PinReset - End");
				return "0";
			} else {
				smClient.resetServiceId(0);
		        smClient.closeContexts();
			}

			return String.valueOf(ExceptionCodes.UNKNOWN_ERROR_EXCEPTION);
		} catch (StatusException se) {
			// If the reset or close throws, that cleanup code is returned in place of the
			// verification error.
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
		return resetPin();
	}
}
