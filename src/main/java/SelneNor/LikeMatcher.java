package SelneNor;

/**
 * SQL LIKE matching: % matches any run of characters, _ any one character; letters are compared
 * without regard to case.
 */
public class LikeMatcher {

    public static boolean matches(String value, String pattern) {
        if (value == null || pattern == null)
            return false;
        return match(value.toLowerCase(), 0, pattern.toLowerCase(), 0);
    }

    private static boolean match(String value, int v, String pattern, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '%') {
                while (p < pattern.length() && pattern.charAt(p) == '%')
                    p++;
                if (p == pattern.length())
                    return true;
                for (int i = v; i <= value.length(); i++) {
                    if (match(value, i, pattern, p))
                        return true;
                }
                return false;
            }
            if (v >= value.length() || (c != '_' && c != value.charAt(v)))
                return false;
            v++;
            p++;
        }
        return v == value.length();
    }
}
