/*
 * Authenticates the card holder to a server as a privileged action. A secure-messaging client
 * provides an 8-byte challenge, and the card signs it with the PIN. The signature and the card's
 * authentication certificate are then sent to complete authentication. The String returned is the
 * server's result or a numeric error code. Every exit through the try block or its handlers resets
 * and closes the client first, and if that cleanup throws, its code is what comes back.
 */
package jalderio.jio.webcomponents;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.sm.client.SmServiceClient;
import jalderio.ae.utils.ByteUtils;
import jalderio.jio.pki.CardPki;

import java.security.PrivilegedAction;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

final class SignChallengeTask implements PrivilegedAction{
	
	private PublicDataReader reader;
	private String serverUrl;
	private String pin;
	private String encodedData;
	
	SignChallengeTask(PublicDataReader r, String url, String p, String eData) {
		reader = r;
		this.serverUrl = url;
		this.pin = p;
		this.encodedData = eData;
	}
	
	private String signChallenge() {
		String result = null;
		SmServiceClient smClient = new SmServiceClient(serverUrl, reader.encryptParameters, 3);
		smClient.setClientVersion(reader.getAppletVersion());
		try {
			System.out.println("ST (ms) : "+System.currentTimeMillis());
			CardPki cardPki = reader.readerHandle.getPki();
			
			// Without a PIN no challenge is requested, and the null-argument code is returned
			// after cleanup.
			if(pin != null && pin.length() != 0) {
				byte[] challenge = smClient.generateChallenge();
				if(challenge == null) {
					throw new StatusException("Challenge is null", ExceptionCodes.SM_GET_CHALLENGE_EXCEPTION);
				}
				// Only an 8-byte challenge is accepted; a null or any other length raises
				// SM_GET_CHALLENGE_EXCEPTION, which the StatusException handler turns into its
				// code.
				if(challenge.length != 8) {
					throw new StatusException("Challenge size is not valid: "+challenge.length, ExceptionCodes.SM_GET_CHALLENGE_EXCEPTION);
				}
				// The card returns the signature as Base64 text, which is decoded back to bytes
				// before it is sent.
				String signature = cardPki.signChallenge(pin, challenge, smClient);
				// Certificates are loaded only after signing succeeds; the authentication
				// certificate's encoded form goes to the server.
				cardPki.loadCertificates();
				Certificate certificate = cardPki.getAuthCertificate();
				byte[] data = ByteUtils.decodeBase64(encodedData);
				// the extra data is sent along only when it is present
				result = data == null
						? smClient.completeAuthentication(ByteUtils.decodeBase64(signature), certificate.getEncoded())
						: smClient.completeAuthenticationWithChallenge(ByteUtils.decodeBase64(signature), certificate.getEncoded(), data);
			} else {
				result = String.valueOf(ExceptionCodes.NULL_ARGUMENT_EXCEPTION);
			}
			
	        smClient.resetServiceId(0);
			smClient.closeContexts();
			System.out.println("ET (ms) : "+System.currentTimeMillis());
			return result;
		} catch (CertificateEncodingException e) {
			// A certificate that cannot be encoded maps to E_VG_CERTIFICATE_INVALID once cleanup
			// succeeds.
			try { 
		          smClient.resetServiceId(0);
		          smClient.closeContexts(); 
		    }catch (StatusException se) {
		    	return String.valueOf(se.getErrorCode());
		    }
			return ExceptionCodes.E_VG_CERTIFICATE_INVALID + "";
		} catch (StatusException se) {
			try { 
		          smClient.resetServiceId(0);
		          smClient.closeContexts(); 
		    }catch (StatusException se2) {
		    	return String.valueOf(se2.getErrorCode());
		    }
			return String.valueOf(se.getErrorCode());
		} catch (Exception e) {
			// Any other exception prints its stack trace and returns the unknown-error code,
			// unless cleanup fails first.
			try { 
		          smClient.resetServiceId(0);
		          smClient.closeContexts(); 
		    }catch (StatusException se) {
		    	return String.valueOf(se.getErrorCode());
		    }
			e.printStackTrace();
			return ExceptionCodes.UNKNOWN_ERROR_EXCEPTION + "";
		}
		

	}

	@Override
	public Object run() {
		return signChallenge();
	}

}
