/*
 * Mutable holder for a fingerprint image: dimensions, finger index, quality and raw pixel bytes,
 * plus a flag that records whether pixels were ever set. getInstance builds an image from a file.
 */
package jalderio.ae.biometrics;

import jalderio.ae.utils.ByteUtils;

public class FTP_Image {
	private int height;
	private int width;
	private int fingerIndex;
	private int quality;
	private byte[] pixels;
	/**
	 * Set only by setPixels, and set even when the array passed is null; it never goes back to
	 * false.
	 */
	private boolean imageLoaded = false;

	public int getFingerIndex() {
		return fingerIndex;
	}

	public void setFingerIndex(int fingerIndex) {
		this.fingerIndex = fingerIndex;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public byte[] getPixels() {
		return pixels;
	}

	public void setPixels(byte[] pixels) {
		imageLoaded = true;
		this.pixels = pixels;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Height and width are fixed at 400 and 256 whatever the file holds, and quality stays at its
	 * default of 0; the pixel bytes come from ByteUtils.readFile unchanged.
	 */
	public static FTP_Image getInstance(String fileName, int fingerIndex) {
		FTP_Image image = new FTP_Image();
		image.setHeight(400);
		image.setWidth(256);
		image.setFingerIndex(fingerIndex);
		image.setPixels(ByteUtils.readFile(fileName));
		return image;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public boolean isImageLoaded() {
		return imageLoaded;
	}
}
