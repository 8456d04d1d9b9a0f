package SelneNor;

/**
 * MD5-SHA combined message digest providing two functions in parallel.
 */
public class CombinedDigest extends Digest2
{
	private Digest2 firstDigest;
	private Digest2 secondDigest;

	public CombinedDigest() {
        hashSize = 288;

        try {
            init();
        } catch (Exception e) {}
	}

	@Override
	protected void update(byte[] input, int offset, int length) throws DigestException2 {
		if (input == null) {
			throw new NullArgumentException("data"); }

		firstDigest.transformBlock(input, offset, length, input, offset);
		secondDigest.transformBlock(input, offset, length, input, offset);
	}

	@Override
	protected byte[] digest() throws DigestException2
	{
		byte[] digest = new byte[0];

		firstDigest.transformFinalBlock(digest, 0, digest.length);
		secondDigest.transformFinalBlock(digest, 0, digest.length);

		byte[] digest1 = DigestUtil.getHash(firstDigest);
		byte[] digest2 = DigestUtil.getHash(secondDigest);

		hashValue = new byte[hashSize / 8];

		System.arraycopy(digest1, 0, hashValue, 0,	digest1.length);			// first set of 128 bits
		System.arraycopy(digest2, 0, hashValue, digest1.length, digest2.length);	// second set of 160 bits

		return hashValue;
	}

	@Override
	public void init() throws DigestException2  {
		firstDigest = new Md5Digest();
		secondDigest = Digest2.create("SHA1");
	}
}
