package jalderio.ae.biometrics.webcomponent;

import jalderio.ae.biometrics.CaptureHelperJNI;
import jalderio.ae.biometrics.FTP_Image;
import jalderio.ae.utils.ByteUtils;

import javax.swing.JApplet;

/**
 * The page's fingerprint-capture applet: captures one image from the scanner and hands out its
 * pixels as hex with its size.
 */
public final class CaptureApplet extends JApplet {
	private static final long serialVersionUID = 1L;
	private static final int CAPTURE_TIMEOUT = 30;
	private FTP_Image image;

	/**
	 * @return the captured pixels as hex, null when nothing was captured
	 */
	public final String captureImageHex() {
		image = CaptureHelperJNI.FP_CaptureImage(CAPTURE_TIMEOUT);
		if (image == null || image.getPixels() == null) {
			System.out.println("Capture failed : " + CaptureHelperJNI.FP_GetLastErrorStatus());
			return null;
		}
		return ByteUtils.toHexString(image.getPixels(), "");
	}

	public final int getImageWidth() {
		return image == null ? 0 : image.getWidth();
	}

	public final int getImageHeight() {
		return image == null ? 0 : image.getHeight();
	}
}
