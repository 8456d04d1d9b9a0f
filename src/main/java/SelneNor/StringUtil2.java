package SelneNor;

public class StringUtil2 {
	public static int compareIgnoreCase(String s1, String s2) {
		// The same reference, including two nulls, gives 0.
		return (s1 == s2) ? 0 : (s1 == null) ? -1 : (s2 == null)
				? -1 : String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
	}

	public static byte[] toBytes(String s) {
		// Uses the platform default charset.
		return s.getBytes();
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return (compareIgnoreCase(a, b) == 0);
	}

	/** Whether two SQL names are the same name (case does not matter; two nulls are equal). */
	public static boolean areEqual(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	public static boolean equalsNullSafe(String a, String b) {
		// Case-sensitive. Two nulls are equal, and one null is not.
		return (a == b) ? true : (a == null) ? false : a.equals(b);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
