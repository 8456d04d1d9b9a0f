/*
 * Mutable holder of three strings that default to empty strings. A static helper copies a triple,
 * and a static comparison treats a null argument as an empty triple.
 */
package SelneNor;

public class StringTriple {
	private String first;
	private String second;
	private String third;

	public StringTriple() {
		this("", "", "");
	}

	public StringTriple(String first, String second) {
		this(first, second, "");
	}

	public StringTriple(String first, String second, String third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}

	public String getThird() {
		return third;
	}

	public void setFirst(String first) throws EncodingException {
		this.first = first;
	}

	public void setSecond(String second) throws EncodingException {
		this.second = second;
	}

	public void setThird(String third) throws EncodingException {
		this.third = third;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * A null source yields null, and an object that is not a StringTriple yields an empty triple
	 * rather than an error.
	 */
	public static StringTriple copyOf(Object oSource) {
		if (oSource == null) {
			return null;
		}
		
		StringTriple result = new StringTriple();
		
		if (oSource instanceof StringTriple) {
			StringTriple source = (StringTriple) oSource;
			result.first = source.first;
			result.second = source.second;
			result.third = source.third;
		}
		
		return result;
	}

	public static boolean areEqual(Object o1, Object o2) {
		// Any non-null argument must be a StringTriple, or the cast throws ClassCastException. The
		// left side's fields must be non-null, since equals is called on them. The comparison is
		// case-sensitive.
		StringTriple left = (o1 == null ? new StringTriple() : (StringTriple) o1);
		StringTriple right = (o2 == null ? new StringTriple() : (StringTriple) o2);
		
		return (left.first.equals(right.first)
				&& left.second.equals(right.second)
				&& left.third.equals(right.third));
	}
}
