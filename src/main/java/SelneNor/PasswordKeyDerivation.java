/*
 * Derives key and IV bytes from a password and salt by repeated hashing. An instance holds the
 * hash name (MD5 by default), the password and the salt. The deriveKeys methods size one output
 * from the key and IV arrays, derive that many bytes with the static routine, and split them, key
 * first and then IV. Each block hashes the previous block, the password and the salt, then
 * rehashes the result for the iteration count. Blocks are concatenated until enough bytes exist.
 */
package SelneNor;

public class PasswordKeyDerivation {
	private static byte[] EMPTY = new byte[0];

	private String hashAlgorithm = "MD5";

	private String password = "";

	private byte[] salt = new byte[0];

	public String getHashAlgorithm() {
		return this.hashAlgorithm;
	}

	public void setHashAlgorithm(String value) {
		this.hashAlgorithm = value;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String value) {
		this.password = value;
	}

	public byte[] getSalt() {
		return this.salt;
	}

	public void setSalt(byte[] value) {
		this.salt = value;
	}

	public void deriveKeys(byte[] key, byte[] iv) throws OAuthException {
		deriveKeysIteratedInto(1, key, iv, false);
	}

	public void deriveKeysIterated(int keys, byte[] key, byte[] iv) throws OAuthException {
		deriveKeysIteratedInto(keys, key, iv, false);
	}

	/**
	 * keys is the hash iteration count, passed through as length. A null key or iv is skipped and
	 * takes no bytes. For example, a 16-byte key and an 8-byte iv derive 24 bytes: the first 16 go
	 * to key and the next 8 to iv.
	 */
	public void deriveKeysIteratedInto(int keys, byte[] key, byte[] iv, boolean md5) throws OAuthException {
		int numKeys = 0;
		if (key != null)
			numKeys += key.length;
		if (iv != null)
			numKeys += iv.length;
		byte[] derivedKeys = deriveBytesInto(keys, this.hashAlgorithm, this.password, this.salt, numKeys, md5);
		int index = 0;
		if (key != null) {
			System.arraycopy(derivedKeys, index, key, 0, key.length);
			index += key.length;
		}
		if (iv != null) {
			System.arraycopy(derivedKeys, index, iv, 0, iv.length);
			index += iv.length;
		}
	}

	public static byte[] deriveBytes(int length, String hash, String password, byte[] salt, int cb) throws OAuthException {
		return deriveBytesInto(length, hash, password, salt, cb, false);
	}

	public static byte[] deriveBytesInto(int length, String hash, String password, byte[] salt, int cb, boolean md5) throws OAuthException {
		Digest digest = Digest.create(hash);
		byte[] passwordBytes = EMPTY;
		if (password != null && password.length() > 0)
			passwordBytes = StringUtils2.toBytes(password);
		if (salt == null)
			salt = EMPTY;
		// With cb 0 the loop never runs and an empty array is returned.
		byte[] derivedBytes = new byte[cb];
		int index = 0;
		int curPos = 0;
		byte[] result = EMPTY;
		// Each pass adds one digest-sized block. For example, with a 16-byte digest and cb 24, two
		// passes run and the last 8 bytes of the second block are dropped.
		while (index < cb) {
			digest.reset();
			// The md5 flag only changes the order: the previous block is fed after the password
			// instead of before it. On the first pass the previous block is empty.
			if (!md5)
				digest.transform(result, 0, result.length, result, 0);
			digest.transform(passwordBytes, 0, passwordBytes.length, passwordBytes, 0);
			if (md5)
				digest.transform(result, 0, result.length, result, 0);
			digest.doFinal(salt, 0, salt.length);
			result = RandomSource.getHash(digest);
			// length counts total hashing rounds: 1 means only the hash above, 2 adds one rehash,
			// and 0 or less behaves like 1.
			for (int i = 1; i < length; i++) {
				digest.reset();
				result = digest.digest(result);
			}
			while (index < cb && curPos < result.length)
				derivedBytes[index++] = result[curPos++];
			curPos = 0;
		}
		return derivedBytes;
	}
}
