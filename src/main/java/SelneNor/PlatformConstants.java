/*
 * Shared character, byte and string constants for line endings and whitespace, plus values read
 * once from system properties when the class loads.
 */
package SelneNor;

import java.io.File;

public class PlatformConstants {
	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final char[] EMPTY_CHARS = new char[0];
	public static final String EMPTY = "";
	public static final char CR = 13;
	public static final char LF = 10;
	public static final char SPACE = 32;
	public static final char TAB = 9;
	public static final char COLON = ':';
	public static final byte CR_BYTE = 13;
	public static final byte LF_BYTE = 10;
	public static final byte SPACE_BYTE = 32;
	public static final byte TAB_BYTE = 9;
	public static final byte COLON_BYTE = ':';
	public static final String CR_STRING = "\r";
	public static final String LF_STRING = "\n";
	public static final String COLON_STRING = ":";
	public static final String CRLF = "\r\n";
	public static final byte[] CR_BYTES = { CR_BYTE };
	public static final byte[] LF_BYTES = { LF_BYTE };
	public static final byte[] SPACE_BYTES = { SPACE_BYTE };
	public static final byte[] TAB_BYTES = { TAB_BYTE };
	public static final byte[] CRLF_BYTES = { CR_BYTE, LF_BYTE };
	public static final byte[] DOUBLE_CRLF_BYTES = { CR_BYTE, LF_BYTE, CR_BYTE, LF_BYTE };
	public static final String FILE_SEPARATOR = File.separator;
	
	public static String LINE_SEPARATOR = lineSeparator();
	/**
	 * Static fields initialize in textual order, so LINE_SEPARATOR must stay declared above this
	 * line, or it would still be null here.
	 */
	public static final byte[] LINE_SEPARATOR_BYTES = StringUtils2.toBytes(PlatformConstants.LINE_SEPARATOR);
	public static String JDK_VERSION = jdkVersion();

	public static String lineSeparator() {
		// Falls back to CRLF when the property is unset.
		return System.getProperty("line.separator", CRLF);
	}
	
	/**
	 * Keeps the text after the first dot, so "1.8.0" gives "JDK8.0" and the default "1.1" gives
	 * "JDK1". With no dot, indexOf returns -1 and the whole string follows "JDK".
	 */
	public static String jdkVersion() {
		String jdkVersion = System.getProperty("java.version", "1.1");
		int index = jdkVersion.indexOf('.');
		return "JDK" + jdkVersion.substring(index + 1);
	}
	
	public static String platformName() {
		return "Java";
	}
}
