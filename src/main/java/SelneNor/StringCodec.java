package SelneNor;

import java.io.UnsupportedEncodingException;

/**
 * Converts between text and bytes in a named character set, or in the platform's default one.
 */
class StringCodec {

	/** The text of bytes in a character set; an unknown character set falls back to the default one. */
	String decodeBytes(byte[] bytes, String encoding) {
		try {
			return new String(bytes, encoding);
		} catch (UnsupportedEncodingException e) {
			return decodeDefault(bytes);
		}
	}

	String decodeDefault(byte[] bytes) {
		return new String(bytes);
	}

	/** The bytes of a text in a character set; an unknown character set is an EncodingException. */
	byte[] encodeString(String text, String encoding) throws EncodingException {
		try {
			return text.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new EncodingException(e);
		}
	}

	byte[] encodeDefault(String text) {
		return text.getBytes();
	}
}
