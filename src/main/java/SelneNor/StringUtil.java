package SelneNor;

import java.text.NumberFormat;
import java.util.Hashtable;

/**
 * Provides a number of small functions to streamline String manipulation
 */
public class StringUtil {

    public static final String UTF8_ENCODING = "utf-8";

    /**
     * Returns true if the string is null or empty, false otherwise.
     */
    public static boolean isBlank(String str) {
        // A whitespace-only string does not count as blank.
        if (str == null || str.length() <= 0)
            return true;
        else
            return false;
    }

    /**
     * Converts the given string to an array of bytes, using the given encoding. Throws a QbException3 if the conversion fails.
     */
    public static byte[] toBytes(String str, String encoding) throws QbException3 {
        // null in gives null out. An unknown encoding name is rethrown as QbException3.
        if (str == null)
            return null;

        try {
            return str.getBytes(encoding);
        } catch (Exception ex) {
            throw new QbException3("getBytes", EncodingException.getMessage(ex));
        }
    }

    /**
     * Converts the given array of bytes to a string, using the given encoding. Throws a QbException3 if the conversion fails.
     */
    public static String toStringFromBytes(byte[] bytes, String encoding) throws QbException3 {
        if (bytes == null)
            return null;

        return toStringRange(bytes, 0, bytes.length, encoding);
    }

    /**
     * Converts the given array of bytes to a string, using the given encoding. Throws a QbException3 if the conversion fails.
     */
    public static String toStringRange(byte[] bytes, int offset, int length, String encoding) throws QbException3 {
        if (bytes == null)
            return null;

        try {
            // An offset or length outside the array is also caught and rethrown as QbException3.
            return new String(bytes, offset, length, encoding);
        } catch (Exception ex) {
            throw new QbException3("getString", EncodingException.getMessage(ex));
        }
    }

    /**
     * Base64 encodes the given string using UTF8 encoding.
     */
    public static String base64EncodeString(String str) throws QbException3 {
        // A null or empty string gives "".
        return base64Encode(toBytes(str, UTF8_ENCODING));
    }

    /**
     * Base64 encodes the given byte array.
     */
    public static String base64Encode(byte[] message) throws QbException3 {
        if (message == null || message.length <= 0)
            return "";

        String str = null;

        try {
            str = StringUtils2.encodeBase64(message);
        } catch (Exception de) {
            throw new QbException3("Base64Encode", de.getMessage());
        }

        return str;
    }

    /**
     * Converts the given string to an int. If the string is empty, the given default value is returned; if it cannot be parsed, an exception is thrown.
     */
    public static int toIntOr(String str, int defaultValue) throws QbException3 {
        if (isBlank(str) == true)
            return defaultValue;

        try {
            // Uses the default locale and parses only the leading number. For example "12abc"
            // gives 12 and "3.9" gives 3, and values beyond int range wrap.
            return NumberFormat.getInstance().parse(str).intValue();
        }
        catch (Exception ex) {
            throw new QbException3("getValueAsInt", "Error parsing int value [" + str + "].");
        }
    }

    /**
     * Converts the given string to a boolean. Accepts true, yes, y, 1, false, no, n, and 0. If the string is empty, the given default value is returned; any other value throws an exception.
     */
    public static boolean toBooleanOr(String str, boolean defaultValue) throws QbException3 {
        if (isBlank(str) == true)
            return defaultValue;

        // Trimmed and lower-cased first, so " Yes " is true and the error message shows the
        // altered text.
        str = str.trim().toLowerCase();

        if (str.equals("1") || str.equals("y") || str.equals("yes") || str.equals("true"))
            return true;
        else if (str.equals("0") || str.equals("n") || str.equals("no") || str.equals("false"))
            return false;
        else
            throw new QbException3("getValueAsBool", "Error parsing boolean value [" + str + "].");
    }

    /**
     * Returns the given string if it is not empty, or the default string if the given string is empty.
     */
    public static String defaultIfEmpty(String str, String defaultStr) {
        return (isBlank(str) == true) ? defaultStr : str;
    }

    /**
     * Parses the given string to a DateFormatter2. If the string cannot be parsed, the default DateFormatter2 is returned.
     */
    public static DateFormatter2 parseDateOr(String str, DateFormatter2 defaultDate) {
        try {
            // Any exception, including one caused by null, returns defaultDate.
            return DateFormatter2.parse(str);
        } catch (Exception ex) {
            return defaultDate;
        }
    }

    private static Hashtable entityTable = null;

    /**
     * Escapes the characters in a String for use in an XML String.
     */
    public static String escapeXml(String input) {
	if (entityTable == null) {
            entityTable = new Hashtable();

            // Keys are decimal char codes as strings. For example '<' is 60, so it becomes "&lt;".
            entityTable.put("39", "&apos;");
            entityTable.put("34", "&quot;");
            entityTable.put("38", "&amp;");
            entityTable.put("60", "&lt;");
            entityTable.put("62", "&gt;");
	}

        StringBuffer escapedStr = new StringBuffer();

	// input must not be null.
	for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String k = "" + (int) c;

            if (entityTable.containsKey(k))
                escapedStr.append(entityTable.get(k));
            else
                escapedStr.append(c);
	}

        return escapedStr.toString();
    }
}
