/*
 * Declares the Java entry points into a native library and loads that library once, when the class
 * is first initialized. The static initializer runs LibraryLoaderAction under
 * AccessController.doPrivileged, and that action calls back into loadLibrary, so the library is
 * loaded before any native method here can run. Every other method is a static native method.
 * Handles pass between these methods as plain long values, and card data, templates and biometric
 * records pass as the Java types imported from the biometrics and publicdata packages.
 */
package jalderio.ae;

import jalderio.ae.biometrics.BIT;
import jalderio.ae.biometrics.FTP_Image;
import jalderio.ae.biometrics.FTP_Template;
import jalderio.ae.biometrics.MocBiometricReader;
import jalderio.ae.publicdata.CardPublicData;

import java.security.AccessController;

public class UAEIDCardLibJavaWrapper {

      static {
            // Any Exception that reaches this catch is printed rather than rethrown, so in that
            // case class initialization still completes.
            try {
                  System.out.println("LOADING UAEIDCardLibJavaWrapper DLL ");
                  // LibraryLoaderAction calls loadLibrary on this class while this initializer is
                  // still running; the JVM allows that because the same thread is already
                  // initializing the class.
                  AccessController.doPrivileged(new LibraryLoaderAction());
            } catch (Exception ex) {
                  ex.printStackTrace();
            }
      }

      /**
       * Public, so it can also be called directly; System.loadLibrary ignores repeat calls for the
       * same name from the same class loader, so calling it after the static initializer does not
       * load a second copy.
       */
      public static void loadLibrary() {
            System.out.println("LOADING UAEIDCardLibJavaWrapper START ");
            // The bare name is mapped to a platform file name and searched for on
            // java.library.path, unlike System.load, which needs an absolute path.
            System.loadLibrary("UAEIDCardLibJavaWrapper");
            System.out.println("LOADING UAEIDCardLibJavaWrapper END ");
            
      }

      public static native long MW_Init();

      public static native long MW_GetLastErrorStatus();

      public static native long MW_EstablishContext();

      /**
       * Like every handle parameter in this class, contextHandle is a plain long, so nothing on
       * the Java side checks that it came from MW_EstablishContext.
       */
      public static native String[] MW_ListReaders(long contextHandle);

      public static native long MW_Connect(long contextHandle, String readerName);

      public static native byte[] MW_GetATR(long readerHandle);

	public static native long MW_Disconnect(long readerHandle);

	public static native long MW_CloseContext(long readerHandle);

	public static native byte[] MW_GetCardSerialNumber(long readerHandle);

	public static native byte[] MW_GetChipSerialNumber(long readerHandle);

	public static native byte[] MW_GetIssuerSerialNumber(long readerHandle);

	public static native byte[] MW_GetIssuerReferenceNumber(long readerHandle);

	public static native byte[] MW_GetCPLC0101(long readerHandle);

	public static native byte[] MW_GetCPLC9F7F(long readerHandle);

	public static native int MW_GetCardVersion(long readerHandle);
	
	public static native CardPublicData MW_ReadPublicData(long readerHandle, boolean readPersonalData, boolean readPhoto, boolean readSignature, boolean verifySignature);

	 public static native long MW_IsCardGenuine(long readerHandle);

	/**
	 * MocBiometricReader.readTemplate passes two freshly created BIT objects here and treats a
	 * negative result as a failure, throwing StatusException with that value.
	 */
	public static native long MW_GetMOCBiometricInformationTemplate(long readerHandle, BIT primaryBIT, BIT secondaryBIT);

	public static native byte[] MW_MOC_GetSerialNumber(long readerHandle);

	public static native byte[] MW_GetMOCAppletState(long readerHandle);

	public static native long MW_GetMaxFailedMatch(long readerHandle);

	public static native byte[] MW_GetMOCAlgorithmVersion(long readerHandle);

	public static native long MW_CaptureAndConvert(int type, FTP_Template template);

	public static native FTP_Image MW_CaptureImage(int type, int quality);

	public static native long MW_ConvertImage(FTP_Image image, FTP_Template template);

	public static native long MW_MatchOnCard(long readerHandle, int fingerIndex, FTP_Template template);

	public static native long MW_ReadFingerprints(long readerHandle, FTP_Template primaryTemplate, FTP_Template secondaryTemplate);

	/**
	 * Takes no reader handle, unlike MW_MatchOnCard, so only the two FTP_Template objects are
	 * passed.
	 */
	public static native long MW_Match(FTP_Template template1, FTP_Template template2);

	public static native byte[] MW_GenerateCardCryptogram(long readerHandle, byte[] cksn);

	public static native long MW_VerifyCipheredPIN(long readerHandle, byte[] challenge);

	public static native byte[] MW_ExportCertificates(long readerHandle, int certificateType);

	public static native byte[] MW_SignData(long readerHandle, int certificateType, byte[] data);

	public static native byte[] MW_Authenticate(long readerHandle, int certificateType, byte[] digest);

	public static native long MW_MOC_Verify(long readerHandle, byte[] reader2CardMsg);

	public static native byte[] MW_MOC_MutualAuthentication(long readerHandle, byte[] card2ReaderMsg);

	public static native byte[] MW_MOC_GetChallenge(long readerHandle);

	public static native byte[] MW_SM_LoadRefIdInfo(long readerHandle, int refId);

	public static native byte[] MW_SM_LoadRefIds(long readerHandle);

	/**
	 * Unlike the later SM methods, which take the core context as byte arrays, this method and
	 * MW_SM_OpenContext take it as a long.
	 */
	public static native long MW_SM_Init(long readerHandle, byte[] smCommands, long coreContextHandlePtr);

	public static native long MW_SM_OpenContext(long coreContextHandlePtr);

	public static native long MW_SM_CloseContext(long smContext, int blobDataSrc);

	public static native byte[] MW_SM_MOC_GenerateSessionKeys(long readerHandle, int k, int lc, byte[] p1, byte[] p2,
				byte[] coreContextHandle, byte[] smContext);

	public static native byte[] MW_SM_MOC_BuildSMCommand(byte[] cmd, byte[] blob, int role, byte[] coreContextHandle,
				byte[] smContext);

	/**
	 * The dollar sign is part of the Java method name, so under JNI name mangling the native
	 * symbol must spell it as _00024.
	 */
	public static native MocBiometricReader MW_SM_MOC_MutualAuthentication$14e14d2d(long readerHandle, int nextCommandIndex, int k, int lc, int le,
				byte[] blob, byte[] coreContextHandle, byte[] smContext);

	public static native byte[] MW_SM_GetChallenge(long readerHandle, int nextCommandIndex);

	public static native byte[] MW_SM_GetCipheredPIN(long readerHandle, int nextCommandIndex, int certificateType,
				int method, byte[] distinguishingFactor, byte[] coreContextHandle, byte[] smContext);

	public static native byte[] MW_SM_PKI_GenerateSessionKeys(long readerHandle, int k, int lc, byte[] p1, byte[] p2,
				byte[] caCertificate, byte[] icCertificate, byte[] coreContextHandle, byte[] smContext);

	public static native byte[] MW_SM_PKI_BuildSMCommand(byte[] cmd, byte[] blob, byte[] coreContextHandle,
				byte[] smContext);

	/**
	 * The same JNI mangling rule for the dollar sign applies to this native symbol.
	 */
	public static native MocBiometricReader MW_SM_PKI_MutualAuthentication$14e14d2d(long readerHandle, int nextCommandIndex, int k, int lc, int le,
				byte[] blob, byte[] coreContextHandle, byte[] smContext);

	public static native byte[] MW_PKI_MutualAuthentication(long readerHandle, byte[] card2ReaderMsg);

	public static native byte[] MW_PKI_GetChallenge(long readerHandle);

	public static native byte[] MW_PKI_GetSerialNumber(long readerHandle);
	
	
	public static native long MW_PKI_SendSMCommand(long readerHandle, byte[] commandAPDUBytes);

	public static native byte[] MW_SM_PKI_BuildSMResetCommand(long readerHandle, int k, int lc, byte[] rc1, byte[] rc,
				byte[] ca, byte[] cve, byte[] coreContextHandle, byte[] smContext);

	public static native long MW_SM_CheckCrycks(long readerHandle, int nextCommandIndex, int kvPM, byte[] crycks,
				byte[] coreContextHandle, byte[] smContext);

	public static native byte[] MW_SM_DecryptProtectedData(long readerHandle, byte[] blob);

}
