/*
 * Parses one "name=value" token. A token with no '=' is bare and holds only a name. A value is
 * trimmed and has a leading double quote removed, along with a trailing one if present. A "[n]"
 * suffix in the name is removed from the name and stored as the index. Typed getters parse the
 * value on demand.
 */
package SelneNor;

public class ParameterToken {

    private String name = "";

    private String value = "";

    private boolean bare = false;

    private int index = -1;

    public ParameterToken(String token) {
        if (token != null && token.length() != 0) {

            // For example, "size = 10" gives name "size" and value "10", and "flag" gives a bare
            // token named "flag".
            int midPoint = token.indexOf('=');
            if (midPoint == -1) {
                bare = true;
                name = token.trim();
            } else {

                name = token.substring(0, midPoint).trim();

                // When '=' is the last character, as in "a=", the value stays empty.
                if (midPoint < token.length() - 1)
                    value = token.substring(midPoint + 1).trim();

                if (value.startsWith("\"")) {
                    int vLength = value.length();
                    if (value.charAt(vLength - 1) == '"')
                        vLength -= 1;
                    // For example, "\"x y\"" becomes x y, and "\"x" becomes x, since the closing
                    // quote is only dropped if present.
                    value = value.substring(1, vLength);
                }
            }

            // a name of the form "name[n]" carries an index, which is cut out of the name
            int leftBracket = name.indexOf('[');
            if (leftBracket != -1) {
                int rightBracket = name.indexOf(']', leftBracket);

                // If there is no closing ']', the index runs to the end of the name, so "col[3"
                // gives index 3 and name "col".
                if (rightBracket < 0)
                    rightBracket = name.length();

                if (rightBracket != leftBracket)
                    index = Integer.parseInt(name.substring(leftBracket + 1, rightBracket));

                // Text after ']' is kept, so "col[2]x" gives name "colx" with index 2.
                name = name.substring(0, leftBracket)
                        + (rightBracket == name.length() ? "" : name.substring(rightBracket + 1));
            }

        }
    }

    public int getIndex() {
        return index;
    }


    public boolean isBare() {
        return bare;
    }

    public boolean nameMatches(String testName) {
        return StringUtils2.equalsIgnoreCase(name, testName);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getValueText() {
        return value;
    }

    public boolean getBoolean() throws EncodingException {
        // Case and surrounding spaces are ignored. Only 1/yes/true and 0/no/false are accepted,
        // and anything else throws EncodingException 202.
        String boolStr = value.toLowerCase().trim();
        if (boolStr.equals("1") || boolStr.equals("yes") || boolStr.equals("true"))
            return true;
        if (boolStr.equals("0") || boolStr.equals("no") || boolStr.equals("false"))
            return false;
        throw new EncodingException(202, "Error parsing boolean value \"" + name + "\": [" + value + "]");
    }

    public int getInt() throws EncodingException {
        String intStr = value.toLowerCase().trim();
        try {
            // A "0x" prefix means hexadecimal, so "0x1F" gives 31. The cast keeps only the low 32
            // bits of the long.
            if (intStr.startsWith("0x")) {
                long val = StringUtils2.parseHexLong(intStr.substring(2));
                return (int) val;
            }
            return Integer.parseInt(intStr);
        } catch (Exception e) {
            throw new EncodingException(202, "Error parsing integer value \"" + name + "\": [" + value + "]");
        }
    }

    public long getLong() throws EncodingException {
        String longStr = value.toLowerCase().trim();
        try {
            if (longStr.startsWith("0x")) {
                return StringUtils2.parseHexLong(longStr.substring(2));
            }
            return Long.parseLong(longStr);
        } catch (Exception e) {
            throw new EncodingException(202, "Error parsing long value \"" + name + "\": [" + value + "]");
        }
    }
}
