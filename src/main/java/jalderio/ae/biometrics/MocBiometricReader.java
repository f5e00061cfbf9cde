/*
 * Reads two biometric information template records from the card into BIT objects, and checks RSA
 * signatures with a certificate's public key. readTemplate replaces primaryBit and secondaryBit
 * with new BIT objects at the start of every call, even one that then fails, and the getters
 * return them; before the first call both are null. verifySignature is static and does not use
 * these fields.
 */
package jalderio.ae.biometrics;

import jalderio.ae.UAEIDCardLibJavaWrapper;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.readersmgt.CardReader;

import java.security.Signature;
import java.security.cert.Certificate;

public class MocBiometricReader {

	private BIT primaryBit = null;
	private BIT secondaryBit = null;
	
	public void readTemplate() throws StatusException
	{
		// StatusException is rethrown without being declared on this method
		try {
			try {
			
				primaryBit = new BIT();
				secondaryBit = new BIT();
				long result = UAEIDCardLibJavaWrapper.MW_GetMOCBiometricInformationTemplate(((CardReader) null).getConnectionHandle(), primaryBit, secondaryBit);
				
				// A negative status becomes a StatusException carrying that value; zero and
				// positive results count as success.
				if (result < 0) 
					throw new StatusException(result);
			
			} catch (StatusException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new StatusException(ex);
			}
		} catch (Throwable t) {
			// sneakyThrow rethrows t unchanged, including Errors and checked exceptions, and never
			// returns; the throw keyword is only there for the compiler.
			throw sneakyThrow(t);
		}

	}

	public BIT getPrimaryBit()
	{
		return primaryBit;
	}

	public BIT getSecondaryBit()
	{
		return secondaryBit;
	}
	
	public static boolean verifySignature(Certificate certificate,byte[] data, byte[] signatureBlob) {
		try {
			
			// SHA1withRSA is tried first; a false result or any exception falls through to the
			// SHA-256 attempt instead of returning.
			Signature sha1Verifier = Signature.getInstance("SHA1withRSA");
			sha1Verifier.initVerify(certificate.getPublicKey());
			sha1Verifier.update(data);

			if (sha1Verifier.verify(signatureBlob))
				return true;
		} catch (Exception ex) {
		}
		
		try {
			// SHA-256 is tried only when the encoded public key is longer than 162 bytes: a
			// 200-byte encoding is tried, and 162 bytes or fewer return false. Any exception also
			// gives false.
			if(certificate.getPublicKey().getEncoded().length > 162){
			Signature sha256Verifier = Signature.getInstance("SHA256withRSA");
			sha256Verifier.initVerify(certificate.getPublicKey());
			sha256Verifier.update(data);

			if (sha256Verifier.verify(signatureBlob))
				return true;
			return false;
		}
		return false;
		} catch (Exception ex) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
