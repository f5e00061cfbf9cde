package jalderio.jio.utils;

import java.io.File;
import java.io.FilenameFilter;

/*filter class to filter out only cer extension*/
final class CertificateFileFilter implements FilenameFilter{
	CertificateFileFilter(CertificateUtils utils) {
	}

	public final boolean accept(final File dir, final String name) {
        // The match ignores case, so .CER and .Cer files are accepted.
        return name.toLowerCase().endsWith(".cer");
    }
}
