/*
 * Mutable holder for two ints, a finger index and a reference data qualifier, which
 * MocBiometricReader creates empty and hands to the native template read.
 */
package jalderio.ae.biometrics;

public class BIT {

	  private int fingerIndex ;
	  private int referenceDataQualifier ;
	  
	  public int getFingerIndex() {
	        return fingerIndex;
	  }

	  public void setFingerIndex(int fingerIndex) {
	        this.fingerIndex = fingerIndex;
	  }

	  public int getReferenceDataQualifier() {
	        return referenceDataQualifier;
	  }

	  public void setReferenceDataQualifier(int referenceDataQualifier) {
	        this.referenceDataQualifier = referenceDataQualifier;
	  }
}
