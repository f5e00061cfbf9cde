package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the JDK's removed JPEG decoder: decodes through javax.imageio.
 */
public class JPEGImageDecoder {
	private final InputStream source;

	JPEGImageDecoder(InputStream source) {
		this.source = source;
	}

	public BufferedImage decodeAsBufferedImage() throws IOException {
		// Unlike the JDK codec, any format ImageIO reads decodes here.
		BufferedImage image = ImageIO.read(source);
		if (image == null) {
			throw new IOException("Not a JPEG image");
		}
		return image;
	}
}
