package SelneNor;

/**
 * Number reading, writing and argument errors of the SQL math functions.
 */
public class NumberUtils {

	/** Reads a decimal number into result[0]; false (result untouched) where the text is not one. */
	public static boolean tryParse(String s, double[] result) {
		if (s == null)
			return false;
		try {
			result[0] = Double.parseDouble(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean tryParseDouble(String s, double[] result) { return tryParse(s, result); }
	public static boolean parseInto(String s, double[] result) { return tryParse(s, result); }

	/** A result as plain text: integral values without a fraction. */
	public static String formatNumber(double d) {
		return StringUtils2.formatNumber(d);
	}

	/** An angle in radians as degrees, as text (DEGREES). */
	public static String formatDouble(double d) { return formatNumber(Math.toDegrees(d)); }

	/** The smallest integral value not below d, as text. */
	public static String ceil(double d) {
		return formatNumber(Math.ceil(d));
	}

	/** Fails a function whose argument is not a number. */
	public static void reportInvalidNumber(String function, String value) throws QbException3 {
		throw new QbException3(function, "Invalid number: [" + value + "]. The " + function + " function requires a numeric argument.");
	}

	public static void reportInvalid(String function, String value) throws QbException3 { reportInvalidNumber(function, value); }
	public static void reportInvalidArgument(String function, String value) throws QbException3 { reportInvalidNumber(function, value); }

	/** Fails a function whose argument may not be negative. */
	public static void reportNegative(String function, String value) throws QbException3 {
		throw new QbException3(function, "Invalid argument: [" + value + "]. The " + function + " function does not accept negative values.");
	}
}
