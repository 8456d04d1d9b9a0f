package SelneNor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Converts between text and bytes in a named character set, or in the platform's default one;
 * and reads and writes the length-encoded strings of the MySQL protocol (a length-encoded byte
 * count, then the text).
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

	/** A MySQL length-encoded string (UTF-8 when no character set is given). */
	static void writeString(PacketWriter2 writer, String text, Charset charset) {
		byte[] data = text.getBytes(charset == null ? CharsetInfo.UTF8 : charset);
		writer.writeLengthEncoded(data.length);
		writer.writeBytes(data);
	}

	/** A MySQL length-encoded string; null for the NULL marker. */
	static String readString(PacketReader reader, Charset charset) throws IOException {
		long length = reader.readLengthEncoded();
		if (length < 0)
			return null;
		return new String(reader.readBytes((int) length), charset == null ? CharsetInfo.UTF8 : charset);
	}
}
