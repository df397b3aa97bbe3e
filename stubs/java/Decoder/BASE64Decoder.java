/*
 * Stand-in for Decoder.BASE64Decoder (a copy of the JDK's old sun.misc decoder, shipped in a jar that
 * no package registry serves). It hands on to the JDK's java.util.Base64; the MIME decoder skips line
 * breaks as the old decoder did.
 */
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	/** Decodes Base64 text to its bytes. */
	public byte[] decodeBuffer(String s) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
