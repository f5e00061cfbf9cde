/*
 * Forwards the five section flags to the reader's ReadPublicData method, with false and null as
 * its last two arguments, and returns that method's result unchanged.
 */
package jalderio.jio.webcomponents;

import java.security.PrivilegedAction;

final class ReadPublicDataAction implements PrivilegedAction
{
	private PublicDataReader reader;
	/**
	 * The flags are passed to ReadPublicData in the order they are declared here.
	 */
	private boolean includePersonal, includeAddress, includeCertificates, includePhoto, includeNotes;
	
	ReadPublicDataAction(PublicDataReader reader,				
			boolean includePersonal,
			boolean includeAddress,
			boolean includeCertificates,
			boolean includePhoto,
			boolean includeNotes){
		this.reader=reader;
		this.includePersonal=includePersonal;
		this.includeAddress=includeAddress;
		this.includeCertificates=includeCertificates;
		this.includePhoto=includePhoto;
		this.includeNotes=includeNotes;
	}
	
	@Override
	public final Object run() {
		return reader.ReadPublicData(includePersonal, includeAddress, includeCertificates, includePhoto, includeNotes, false, null);
	}
}
