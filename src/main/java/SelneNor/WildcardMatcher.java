package SelneNor;

/**
 * Matches names against wildcard patterns: '*' stands for any run of characters, '?' for any one
 * character; letters match regardless of case unless the caller asks otherwise. A null or empty
 * pattern matches everything.
 */
public class WildcardMatcher {

	public static boolean matches(String text, String pattern) {
		return matches(text, pattern, true);
	}

	/** The same match, with letters of another case told apart unless ignoreCase. */
	public static boolean matches(String text, String pattern, boolean ignoreCase) {
		if (pattern == null || pattern.length() == 0)
			return true;
		if (text == null)
			return false;
		String t = ignoreCase ? text.toLowerCase() : text, p = ignoreCase ? pattern.toLowerCase() : pattern;
		int ti = 0, pi = 0, star = -1, mark = 0;
		while (ti < t.length()) {
			if (pi < p.length() && (p.charAt(pi) == '?' || p.charAt(pi) == t.charAt(ti))) {
				ti++;
				pi++;
			} else if (pi < p.length() && p.charAt(pi) == '*') {
				star = pi++;
				mark = ti;
			} else if (star >= 0) {
				pi = star + 1;
				ti = ++mark;
			} else {
				return false;
			}
		}
		while (pi < p.length() && p.charAt(pi) == '*')
			pi++;
		return pi == p.length();
	}
}
