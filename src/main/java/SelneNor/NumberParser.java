package SelneNor;

import java.util.Locale;

/**
 * Reads the numbers and flags of request inputs (page sizes, counts, true/false options).
 */
public class NumberParser {

	/** Reads an integer; throws NumberFormatException where the text is not one. */
	public static int parse(String s) {
		if (s == null)
			throw new NumberFormatException("null");
		return Integer.parseInt(s.trim());
	}

	public static int parseNumber(String s) { return parse(s); }
	public static int parseInt(String s) { return parse(s); }

	/** Reads a decimal number; throws NumberFormatException where the text is not one. */
	public static double parseDouble(String s) {
		if (s == null)
			throw new NumberFormatException("null");
		return Double.parseDouble(s.trim());
	}

	/**
	 * Reads a flag: true, yes, on, y and 1 are true; false, no, off, n, 0, an empty text and null are false
	 * (any case); anything else is an IllegalArgumentException.
	 */
	public static boolean parseBoolean(String s) {
		if (s == null)
			return false;
		String v = s.trim().toLowerCase(Locale.ENGLISH);
		if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("y") || v.equals("1"))
			return true;
		if (v.length() == 0 || v.equals("false") || v.equals("no") || v.equals("off") || v.equals("n") || v.equals("0"))
			return false;
		throw new IllegalArgumentException("Error parsing boolean value [" + s + "].");
	}

	public static boolean parseBool(String s) { return parseBoolean(s); }
	public static boolean parseFlag(String s) { return parseBoolean(s); }
	public static boolean isTrue(String s) { return parseBoolean(s); }
	public static boolean toBoolean(String s) { return parseBoolean(s); }
}
