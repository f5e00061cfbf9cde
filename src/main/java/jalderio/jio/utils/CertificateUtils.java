package jalderio.jio.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/** 
*	This class includes utility APIs for certificate operations. 
*/
public final class CertificateUtils {

	/**
	 * Concatenates the given two byte arrays (Old + New)
	 * @param oldData old byte array
	 * @param newData new byte array
	 * @return Returns an array which holds data of two arrays
	 */
	public static byte[] concatBytes(byte[] oldData, byte[] newData) {
		
		// If either array is null the other one is returned as it is, not copied, and two nulls
		// give null. Otherwise the old bytes come first, so {1,2} and {3} give {1,2,3}.
		byte[] result;
		
		int i;
		int totalLength;
		int dataIndex;
		
		if(oldData == null) {
			
			result = newData;
			
		} else if(newData == null) {
			
			result = oldData;
			
		} else {
			
			totalLength = oldData.length + newData.length;
			
			dataIndex = 0;
			result = new byte[totalLength];
			
			for(i = 0; i < oldData.length; i++) {
				result[dataIndex++] = oldData[i];
			}
			
			for(i = 0; i < newData.length; i++) {
				result[dataIndex++] = newData[i];
			}
			
		}
		
		return result;
	}
	
	/**
	 * Parse TLV(Tag Length Value) and retrieve value from a specific Tag.
	 * If the tag is -1, the values of all records will be returned
	 * @param data the byte array which contains TLV (Tag Length Value) format records
	 * @param tag the Tag to extract value from
	 * @return the extracted Values
	 */
	public static byte[][] parseTlvRecords(byte[] data, int tag) {
		
		byte[][] result = null;
		
		ByteArrayInputStream bais = null;
		
		int length;
		int recordTag;
		
		ArrayList<byte[]> records;
		
		// Null or empty input is rejected here. Input that holds no complete record still yields
		// an empty array.
		if(data == null || data.length <= 0) throw new IllegalArgumentException("Invalid TLV");
		
		records = new ArrayList<byte[]>();
		
		try {
			
			bais = new ByteArrayInputStream(data);
			
			// Tag and length are each two bytes, high byte first, so 01 02 00 03 gives tag 258 and
			// length 3. At the end of the data read() returns -1, which makes the sum negative and
			// ends the loop.
			while(!((recordTag = (bais.read() << 8) + bais.read()) < 0 || (length = (bais.read() << 8) + bais.read()) < 0)) {
				
				byte[] value = new byte[length];
				
				// If fewer than length bytes remain, only those are copied and the rest of value
				// stays zero.
				bais.read(value, 0, length);
				
				// A tag of -1 keeps every record. Matching records keep the order they had in the
				// data.
				if(tag == -1 || tag == recordTag) {
					
					records.add(value);
				}
			}
			
		} finally {
			
			if(bais != null) {
				try {
					
					bais.close();
					
				} catch(IOException e) {
					
					e.printStackTrace();
					
				}
			}
		}
		
		result = new byte[records.size()][];
		
		records.toArray(result);
		
		return result;
	}
	
	/**
	 * Copies a new byte array with specified size from the source byte array, starting from the specified location
	 * @param source the source byte array to copy from
	 * @param start starting location in the source byte array
	 * @param length number of bytes to copy from the start location
	 * @return	new copied byte array
	 */
	public static byte[] copyRange(byte[] source, int start, int length) {
		
		// The result always has exactly length bytes. Positions past the end of source stay zero,
		// so {1,2,3} with start 1 and length 4 gives {2,3,0,0}.
		byte[] result = new byte[length];
		
		int i = 0;
		int sourceIndex = start;
		
		while(sourceIndex < source.length && i < length) {
			
			result[i++] = source[sourceIndex++];
		}
		
		return result;
	}
	
	/**
	 * Appends to head the leading bytes of buf. Their count is the two-byte length stored
	 * in buf[2] and buf[3], minus the length of signature.
	 * @param head bytes placed in front of the result
	 * @param buf buffer whose bytes 2 and 3 hold the length
	 * @param signature the signature that ends the signed data; only its length is used
	 * @return	head followed by the copied bytes
	 */
	public static byte[] extractPayload(byte[] head, byte[] buf, byte[] signature) {
		
		// The two shifts by 4 amount to a shift by 8. With buf[2]=0x01, buf[3]=0x10 and a 4-byte
		// third array, the first 272 - 4 = 268 bytes of buf are copied. buf needs at least 4
		// bytes.
		byte[] result = concatBytes(head, copyRange(buf, 0, ((((buf[2] & 0xFF) << 4) << 4) + (buf[3] & 0xFF)) - signature.length));
		
		return result;
	}
	
	/**
	 * Loads certificates from persistent storage.
	 * Certificates will be loaded from the files ending with .cer in %tmp%/<eidacert>
	 * Note: <eidacert> must be a directory. If it is a file, it is deleted and null is returned.
	 */
	public final ArrayList loadCertsFromTemp(){
		
		String tmpPath = System.getProperty("java.io.tmpdir");
		System.out.println("Loading cert(s) from temp : "+tmpPath);
		// Every failure below returns null, never an empty list.
		File certFolder = new File(tmpPath, "eidacert");
		if (!certFolder.exists()) {
			System.out.println("Cert directory does not exist");
			return null;
		}else if (certFolder.isFile()){
			System.out.println("'eidacert' file found");
			boolean deleted = certFolder.delete();
			if (deleted)
				System.out.println("'eidacert' file deleted");
			else
				System.out.println("Error to delete existing file 'eidacert'");
			return null;
		}
		//read files
		File[] fileArray = certFolder.listFiles (new CertificateFileFilter(this));

		if (fileArray == null) {
			// Either dir does not exist or is not a directory
			System.out.println("Cert directory does not exist");
			return null;
		}else{

			System.out.println("No. of cert(s) found : "+fileArray.length);
			
			// An existing but empty folder also gives null, the same as a missing one.
			if (fileArray.length<=0){
				System.out.println ("Folder is empty");
				return null;
			}
			
			ArrayList<X509Certificate> allCert = new ArrayList<X509Certificate>();
			
			try{
				for (int i = 0; i < fileArray.length; i++) { 
					
					try (FileInputStream fis = new FileInputStream(fileArray[i])) {
						// Each file must hold a certificate in a form the X.509 factory accepts.
						CertificateFactory cFactory = CertificateFactory.getInstance("X.509");
						X509Certificate cert = (X509Certificate) cFactory.generateCertificate(fis);
						allCert.add(cert);
					}
				}
			}catch(Exception e) {
				System.out.println("Exception : "+e);
				return null;
			}	
			
			return allCert;
		}	
	}
	
	/**
	 * Downloads a X509 certificate from the given file download path and returns the X509Certificate object.
	 * @param path The downloadable file path of the certificate.
	 * @return Returns the instance of X509Certificate object
	 * @throws CertificateException 
	 * @throws IOException 
	 */
	public static X509Certificate downloadCertificate(URL path) throws IOException, CertificateException{
		
		System.out.println ("Downloading certificate from the URL : "+path);
		
		URLConnection con = null;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		ByteArrayInputStream bais = null;
		
		X509Certificate cert 	= null;
		CertificateFactory cf 	= null;
		
		try {
			
			con = path.openConnection();
			in 	= con.getInputStream();
			out = new ByteArrayOutputStream();

			int c;
			byte[] buffer = new byte[1024];
			// The whole response is buffered first, so parsing works on a complete byte array.
			while ((c = in.read(buffer)) != -1) {
				out.write(buffer, 0, c);
			}
			in.close();
			
			byte[] certEncoded = out.toByteArray();
			bais	= new ByteArrayInputStream(certEncoded);
			cf 		= CertificateFactory.getInstance("X.509");
			cert 	= (X509Certificate)cf.generateCertificate(bais);
		}
		finally{
			
			// Any exception here is swallowed, including the one thrown when bais was never
			// created. An exception from the try block still reaches the caller.
			try{
				bais.close();
			}catch (Exception e){}
		}
		
		return cert;
	}
	
	/**
	 * Store certificate to persistent storage
	 * @param certificateName	certificate name with extension like abc.cer
	 * @param certBytes		byte array format of certificate to store
	 */
	public static void storeCertificate(String certificateName, byte[] certBytes){
		
		try{
			
			File f 				= null;
			
			String tmpPath 	= System.getProperty("java.io.tmpdir");
			System.out.println ("Storing cert to : "+tmpPath);
			
			f = new File(tmpPath, "eidacert");
			// A plain file named eidacert is deleted and replaced by a directory of that name.
			if (f.exists() && !f.isDirectory()){
				boolean deleted = f.delete();
				if (deleted){
					f.mkdir();
				}
			}
			else if (!f.exists() || !f.isDirectory()){
				boolean success = f.mkdir();
				if(success){
					System.out.println("Directory Created");
				}else{
					System.out.println ("Failed to create the directory");
				} 
			}
			
			f 		= new File(f.getAbsolutePath()+File.separator+certificateName);
			// An existing certificate with the same name is overwritten.
			try (FileOutputStream fout = new FileOutputStream(f)) {
				fout.write(certBytes);
			}
			System.out.println("Certificate Stored Successfully : "+f.getName());
			
		}catch(Exception e){
			System.out.println ("Exception : "+e);
		}
	}
	
	/**
	 * Looks up the issuer of the specified certificate in the list, verifies the certificate's signature
	 * with the issuer's public key and checks that the certificate's serial number is found in the list.<br> 
	 * @param cert		The X509 Certificate needs to be verified.
	 * @param lis		The list of certificates to verify against. Must contain the issuer certificate, 
	 * otherwise the verification will fail. 
	 * @return Returns whether the verification is successful or not.
	 * @throws InvalidKeyException Throws InvalidKeyException
	 * @throws NoSuchAlgorithmException Throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException Throws NoSuchProviderException
	 * @throws SignatureException Throws Signature Exception
	 * @throws CertificateException Throws CertificateException
	 */
	public static boolean verifyIssuerChain(X509Certificate 	cert, 
											ArrayList 			lis) 
											throws InvalidKeyException, 
													NoSuchAlgorithmException, 
													NoSuchProviderException, 
													SignatureException, 
													CertificateException{
		
		X509Certificate issuerCert 	= null;
		String issuerSubject 		= cert.getIssuerDN().getName();
		
		// The issuer is found by comparing subject and issuer DN strings without regard to case,
		// and the first match wins. Every entry must be an X509Certificate, or the cast throws.
		for (int i=0;i<lis.size();i++){
			
			if (((X509Certificate)lis.get(i)).getSubjectDN().getName().equalsIgnoreCase(issuerSubject)){
				
				issuerCert = (X509Certificate)lis.get(i);
				break;
			}
		}
		
		if (issuerCert == null) {
			
			System.out.println("Trust building failed");
			return false;
			
		}else{
			
			System.out.println("Issuer Found : "+issuerCert.getSubjectDN());
			// A bad signature throws rather than returning false.
			cert.verify(issuerCert.getPublicKey());
			System.out.println("Signer certificate signature verified"); 
			
			// The certificate's serial must also appear somewhere in lis; a matching issuer alone
			// is not enough.
			for (int j=0;j<lis.size();j++){
				if (cert.getSerialNumber().equals(((X509Certificate)lis.get(j)).getSerialNumber())){
					return true;
				}
			}
			
			System.out.println("Serial # "+cert.getSerialNumber()+"was not found in the list"); 
			
		}
		
		return false;
	}
	
	
}
