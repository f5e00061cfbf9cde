package com.sun.image.codec.jpeg;

import java.io.InputStream;

/**
 * Stand-in for the JDK's removed JPEG codec: creates decoders on top of javax.imageio.
 */
public class JPEGCodec {

	public static JPEGImageDecoder createJPEGDecoder(InputStream source) {
		return new JPEGImageDecoder(source);
	}
}
