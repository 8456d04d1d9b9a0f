/*
 * Feeds every update to both an MD5 and a SHA1 digest and joins their hashes into one buffer, MD5
 * bytes first. reset swaps in fresh instances of both digests. The constructor calls reset, so
 * both digests exist before the first update.
 */
package SelneNor;

/**
 * MD5-SHA combined message digest providing two functions in parallel.
 */
public class CombinedDigest extends Digest
{
	private Digest firstDigest;
	private Digest secondDigest;

	public CombinedDigest() {
        // 288 bits is 128 for MD5 plus 160 for SHA1; doFinal sizes its output as 288 / 8 = 36
        // bytes.
        bufferedCount = 288;

        try {
            reset();
        } catch (Exception e) {}
	}

	@Override
	protected void update(byte[] input, int offset, int length) throws OAuthException {
		if (input == null) {
			throw new NullArgumentException("data"); }

		firstDigest.transform(input, offset, length, input, offset);
		secondDigest.transform(input, offset, length, input, offset);
	}

	@Override
	protected byte[] doFinal() throws OAuthException
	{
		byte[] digest = new byte[0];

		// Both digests are finalized with an empty array before their hashes are read through
		// RandomSource.getHash.
		firstDigest.doFinal(digest, 0, digest.length);
		secondDigest.doFinal(digest, 0, digest.length);

		byte[] digest1 = RandomSource.getHash(firstDigest);
		byte[] digest2 = RandomSource.getHash(secondDigest);

		buffer = new byte[bufferedCount / 8];

		System.arraycopy(digest1, 0, buffer, 0,	digest1.length);			// first set of 128 bits
		System.arraycopy(digest2, 0, buffer, digest1.length, digest2.length);	// second set of 160 bits

		return buffer;
	}

	@Override
	public void reset() throws OAuthException  {
		firstDigest = new Md5Digest2();
		secondDigest = Digest.create("SHA1");
	}
}
