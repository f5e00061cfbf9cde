/*
 * Reads the card's public data into the reader's shared cardData and returns an empty string on
 * success. When checkServer is set, it first checks the card's status with the server. That check
 * builds a three-certificate trust chain, taken from a temp cache or downloaded and cached, and
 * verifies the signature on the server's response. It then checks the signing certificate's
 * validity and chain and requires a Status of Success. Every handled failure returns a numeric
 * error code as text and stops before any card data is loaded.
 */
package jalderio.jio.webcomponents;

import java.net.URL;
import java.security.PrivilegedAction;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.utils.ByteUtils;
import jalderio.ae.xml.validator.SignatureValidator;
import jalderio.jio.utils.CertificateUtils;

final class VerifiedReadAction implements PrivilegedAction
{
	private PublicDataReader reader;
	/**
	 * These flags choose the sections to load, and checkServer switches the remote status check on
	 * or off.
	 */
	private boolean readPersonal, readAddress, readCertificates, readPhoto, readNotes, checkServer;
	private String serverUrl;
	
	VerifiedReadAction(PublicDataReader reader, boolean checkServer, String serverUrl, boolean readPersonal, boolean readAddress, boolean readCertificates, boolean readPhoto, boolean readNotes){
		this.reader=reader;
		this.checkServer=checkServer;
		this.serverUrl=serverUrl;
		this.readPersonal=readPersonal;
		this.readAddress=readAddress;
		this.readCertificates=readCertificates;
		this.readPhoto=readPhoto;
		this.readNotes=readNotes;
	}
	
	private String readPublicData(){
		try {
			// When the handle is missing, this returns before any server or card work happens.
			if(reader.readerHandle==null)
				return ""+ExceptionCodes.E_WEB_COMPONENT_NOT_INITIALIZED;
			
			if(checkServer)
			{
				System.out.println("Remote Server Address : "+ serverUrl);
				// Both a null and an empty server URL are rejected before any certificate
				// handling.
				if(serverUrl==null||"".equalsIgnoreCase(serverUrl))
				{
					System.out.println("Remote server URL is not configured");
					return ""+ExceptionCodes.E_REMOTE_SERVER_PATH_NOT_CONFIGURED;
				}
				// The certificate path is required because every certificate URL below is built
				// from it.
				if(reader.relativeCertPath == null|| "".equals(reader.relativeCertPath))
				{
					System.out.println("Relative cert path is not configured");
					return ""+ExceptionCodes.E_SERVER_RELATIVE_CERT_PATH_NOT_CONFIGURED;
				}
				CertificateUtils certificateUtils = new CertificateUtils();
				ArrayList<X509Certificate> certChain = certificateUtils.loadCertsFromTemp();
				// A cache holding three or more certificates is used as it is. With two or fewer,
				// for example only two cached, the chain is rebuilt from scratch by downloading.
				if(certChain==null||certChain.size()<=2){				
					certChain = new ArrayList<X509Certificate>();
					URL codeBase=null;
					// Any failure while getting the document base leaves codeBase null, which
					// selects the absolute-URL branch.
					try {
						codeBase=reader.getDocumentBase();
					}
					catch(Exception ex){}
					URL signingCertUrl;
					URL serversCertUrl;
					URL caCertUrl;
					// With a document base, the certificate path is resolved relative to it.
					// Without one, relativeCertPath itself must form a full URL.
					if (codeBase!=null)
					{
						signingCertUrl = new URL(reader.getDocumentBase(),reader.relativeCertPath+"/VGResponseSigning.cer");
						serversCertUrl = new URL(reader.getDocumentBase(),reader.relativeCertPath+"/JaldeRioServers.cer");
						caCertUrl = new URL(reader.getDocumentBase(),reader.relativeCertPath+"/TechnicalCA.cer");
					}else{
						System.out.println("Applet is running as an Aplication");
						signingCertUrl = new URL(reader.relativeCertPath+"/VGResponseSigning.cer");
						serversCertUrl = new URL(reader.relativeCertPath+"/JaldeRioServers.cer");
						caCertUrl = new URL(reader.relativeCertPath+"/TechnicalCA.cer");
					}
					X509Certificate certificate;
					// The chain is built in a fixed order: response signing, then servers, then
					// CA. Each certificate is stored in the cache just after it is downloaded.
					try {					
						certificate = CertificateUtils.downloadCertificate(signingCertUrl);
						certChain.add(certificate);
						CertificateUtils.storeCertificate("VGResponseSigning.cer", certificate.getEncoded());
						certificate = CertificateUtils.downloadCertificate(serversCertUrl);
						certChain.add(certificate);
						CertificateUtils.storeCertificate("JaldeRioServers.cer", certificate.getEncoded());
						certificate = CertificateUtils.downloadCertificate(caCertUrl);
						certChain.add(certificate);
						CertificateUtils.storeCertificate("TechnicalCA.cer", certificate.getEncoded());
					} catch (CertificateException e2) {
						System.out.println("Exception : " + e2);
						return ""+ExceptionCodes.E_SERVER_CERT_FILE_INVALID_FORMAT;
						
					}catch(Exception ex){
						System.out.println("Exception : " + ex);
						ex.printStackTrace();
						return ""+ExceptionCodes.E_SERVER_CERT_PATH_INVALID;
					}
				}	
				String xml;
				// A CardStatus result that starts with "-" is taken as an error and returned as it
				// is, before any XML handling.
				if ((xml = reader.CardStatus(serverUrl)) != "" && xml.startsWith("-")) {
					System.out.println("Error : " + xml);
					return "" + xml;
				}
				X509Certificate signCert;
				Document document;
				try{
					// Any decode, parse or validation exception in this block maps to the
					// response-format code.
					byte[] xmlData = ByteUtils.decodeBase64(xml);
					SignatureValidator signatureValidator = new SignatureValidator(xmlData);
					if (!signatureValidator.verifySignature()) 
					{
						System.out.println("Response Signature verification failed");
						return ""+ExceptionCodes.E_VG_RESPONSE_SIGNATURE_VERIFICATION_FAILED;
					}
					System.out.println("Signature Verified");
					signCert = signatureValidator.getCertificate();
					document = signatureValidator.getDocument();
				}catch (Exception e) {
					System.out.println("Exception : " + e);
					return ""+ExceptionCodes.E_VG_RESPONSE_FORMAT_INVALID;
				}
				try{
					// The validity check uses the current time, so an expired or not-yet-valid
					// signing certificate fails here.
					signCert.checkValidity();
					System.out.println(signCert.getSubjectDN().getName() + " is valid at current time");
				}catch (Exception e) {
					System.out.println("Exception : " + e);
					return ""+ExceptionCodes.E_VG_RESPONSE_SIGNING_CERT_EXPIRED_OR_NOT_YET_VALID;
				}
				try{
					// Both a false result and an exception from chain verification return the
					// trust-building code.
					if(!CertificateUtils.verifyIssuerChain(signCert, certChain))
					{
						return ""+ExceptionCodes.E_VG_RESPONSE_TRUST_BUILDING_FAILED;
					}
				} catch (Exception e1) {				
					System.out.println("Exception : " + e1);
					return ""+ExceptionCodes.E_VG_RESPONSE_TRUST_BUILDING_FAILED;
				}
				NodeList nodeList;
				// The first Status element must exist, and its first child's text must equal
				// Success, compared case-insensitively.
				if( (nodeList = document.getElementsByTagName("Status")).getLength()<=0){
					System.out.println("Status tag is not available, Overall response status is invalid");
					return ""+ExceptionCodes.E_VG_CARD_STATUS_INVALID;
				}
				if (!nodeList.item(0).getFirstChild().getNodeValue().equalsIgnoreCase("Success")) {
					NodeList idn = document.getElementsByTagName("UserIDN");
					// UserIDN is read here only for logging; an empty value is used when the
					// element is absent.
					String eid = idn.getLength() > 0 ? idn.item(0).getTextContent() : "";
					System.out.println("Card status for IDN : "+eid+" is invalid");
					return ""+ExceptionCodes.E_VG_CARD_STATUS_INVALID;
				}									
				try{
					// This logging read is wrapped in a try block so that a missing UserIDN does
					// not fail an otherwise valid status.
					String eid = document.getElementsByTagName("UserIDN").item(0).getFirstChild().getNodeValue();								
					System.out.println("Card status for IDN : "+eid+" is valid");							
				}catch (Exception e) {
					System.out.println(" Exception : " + e);
				}	
			}	
			
			System.out.println("ReadPublicData - Start");
			System.out.println("ST (ms) : "+System.currentTimeMillis());
			// The argument order here differs from the constructor's: false, then photo, personal,
			// notes, certificates and address.
			reader.cardData=reader.readerHandle.getPublicData().loadApplication(false, readPhoto, readPersonal, readNotes, readCertificates, readAddress);
			if(reader.cardData==null){
				System.out.println("ReadPublicData - Error: "+ExceptionCodes.E_ERROR_RETRIEVING_PUBLIC_DATA);
				return ""+ExceptionCodes.E_ERROR_RETRIEVING_PUBLIC_DATA;
			}
			// The reader's display is refreshed with the new cardData before the card channel is
			// released.
			reader.update(reader.getContentPane().getGraphics());
			reader.invalidate();
			reader.repaint();
			reader.readerHandle.getCardChannel().release();
			System.out.println("ET (ms) : "+System.currentTimeMillis());
			System.out.println("ReadPublicData - End");
			// An empty string means success; every failure path returns a non-empty code or
			// message.
			return "";
		}
		catch (StatusException ee) {
			System.out.println("Exception : " + ee);
			// A status error from the card or the server call returns its own code, while any
			// other exception falls through to the retrieval code.
			return ""+ee.getErrorCode();
		}
		catch(Exception ex){
			System.out.println("Exception : " + ex);
			return ""+ExceptionCodes.E_ERROR_RETRIEVING_PUBLIC_DATA;
		}
	}
	
	@Override
	public final Object run() {
		return readPublicData();
	}
}
