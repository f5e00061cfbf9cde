/*
 * Wraps a public-data read as a privileged action. The four flags set at construction choose which
 * groups run asks ReadPublicData for.
 */
package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;

final class ReadPublicDataTask implements PrivilegedAction {
	private boolean readBasicInfo;
	private boolean readAddressInfo;
	private boolean readCertificates;
	private boolean readPhotos;
	private PublicDataReader reader;
	
	ReadPublicDataTask(PublicDataReader readerRef, boolean basicInfo, boolean addressInfo,
			boolean loadCertificates, boolean photos) {
		this.reader = readerRef;
		this.readBasicInfo = basicInfo;
		this.readAddressInfo = addressInfo;
		this.readCertificates = loadCertificates;
		this.readPhotos = photos;
	}
	
	public Object run() {
		// The two trailing flags are fixed to false and the last argument to null, so callers of
		// this task cannot change them.
		return reader.ReadPublicData(readBasicInfo, readAddressInfo, readCertificates, readPhotos, false, false, null);
	}
}
