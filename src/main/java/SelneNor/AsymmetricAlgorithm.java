/*
 * Public-key algorithm objects: a factory picks an implementation by algorithm name. Each instance
 * keeps a key size that is checked against its allowed size ranges. Shared helpers strip
 * whitespace from text.
 */
package SelneNor;

public abstract class AsymmetricAlgorithm {
	protected int keySize;

	protected KeySizeRange[] parameters;

	public static AsymmetricAlgorithm getDefaultInstance() throws Exception {
		return getInstance("RSA");
	}

	/**
	 * Matching is exact and case-sensitive, so "rsa" is rejected. Any name other than "DSA" or
	 * "RSA" throws, and a null name throws NullPointerException at the first equals call.
	 */
	public static AsymmetricAlgorithm getInstance(String algorithm) throws Exception {
		if (algorithm.equals("DSA"))
			return new DsaAlgorithm();
		if (algorithm.equals("RSA"))
			return new RsaAlgorithm();
		throw new Exception("Cryptographic algorithm " + algorithm + " is not supported.");
	}

	public int getKeySize() {
		return this.keySize;
	}

	/**
	 * The value is checked against parameters before it is stored, and rejection is reported
	 * through rejectKeySize.
	 */
	public void setKeySize(int value) throws OAuthException {
		if (!RandomSource.isLegalKeySize(this.parameters, value))
			RandomSource.rejectKeySize(this.parameters);
		this.keySize = value;
	}

	public KeySizeRange[] getParameters() {
		// Returns a shallow copy of the array, so callers can't replace entries in the instance's
		// own array.
		return this.parameters.clone();
	}

	public abstract String getAlgorithm();

	public abstract String getEncoding();

	static String removeWhitespace(String value) {
		return removeWhitespaceRange(value, 0, value.length());
	}

	/**
	 * Makes two passes over the window from offset to offset+count. The first counts
	 * non-whitespace characters so the array is sized exactly, and the second copies them in
	 * order, e.g. " a b " becomes "ab".
	 */
	static String removeWhitespaceRange(String value, int offset, int count) {
		int arrayCount = 0;
		for (int i = 0; i < count; i++) {
			if (!Character.isWhitespace(value.charAt(offset + i)))
				arrayCount++;
		}
		char[] chars = new char[arrayCount];
		for (int elementNumber = 0, index = 0; index < count; index++) {
			if (!Character.isWhitespace(value.charAt(offset + index)))
				chars[elementNumber++] = value.charAt(offset + index);
		}
		return new String(chars);
	}
}
