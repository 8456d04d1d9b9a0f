package SelneNor;

/**
 * Derives a pseudo-random byte mask from a seed by hashing the seed together with a running four-byte counter.
 */
public class SeedKeyDerivation extends AbstractBase2
{
	private String hashAlgorithm = "SHA1";

	/**
	 * Sets the name of the hash algorithm used for the operation.
	 * 
	 * @param value
	 *            The name of the hash algorithm for the operation.
	 */
	public void setHashAlgorithm(String value) throws Exception
	{
		if (value == null)
		{
			throw new NullArgumentException("value");
		}
		hashAlgorithm = value;
	}

	/**
	 * Returns a pseudo-random key from a key seed.
	 * 
	 * @param rgbSeed
	 *            The seed bytes.
	 * @param cbReturn
	 *            The number of bytes to return.
	 * @return Returns the new key.
	 * @throws IndexOutOfBoundsException
	 *             will be thrown if the cbReturn is negative
	 */
	public byte[] deriveBytes(byte[] rgbSeed, int cbReturn) throws OAuthException
	{
		if (rgbSeed == null)
		{
			throw new NullArgumentException("rgbSeed");
		}
		// A zero length returns an empty array without hashing.
		if (cbReturn < 0)
		{
			throw new IndexOutOfBoundsException("Argument cannot be neagtive (cbReturn).");
		}

		byte[] ret = new byte[cbReturn];
		Digest hf = RandomSource.createDigest(hashAlgorithm);

		byte[] pIn = new byte[4];
		byte[] pResult = null;
		// Bytes per digest block; a digest of 160 bits gives 20.
		int blockSize = RandomSource.getDigestSize(hf) / 8;
		int blocks = 0;
		int blocksRemaining = cbReturn;
		// With 20-byte blocks, 45 bytes take three passes: two full blocks, then 5 bytes from the
		// third.
		while (blocksRemaining > 0)
		{
			// The counter is written big-endian and starts at 0.
			pIn[0] = (byte) (blocks >> 24);
			pIn[1] = (byte) (blocks >> 16);
			pIn[2] = (byte) (blocks >> 8);
			pIn[3] = (byte) blocks;
			byte[] t = new byte[rgbSeed.length];
			hf.transform(rgbSeed, 0, rgbSeed.length, t, 0);
			hf.doFinal(pIn, 0, 4);
			pResult = RandomSource.finish(hf);
			if (blockSize <= blocksRemaining)
				System.arraycopy(pResult, 0, ret, blocks * blockSize, blockSize);
			else
				System.arraycopy(pResult, 0, ret, blocks * blockSize, blocksRemaining);
			// Reset so each block hashes only the seed and its own counter.
			hf.reset();
			blocksRemaining -= blockSize;
			blocks++;
		}
		return ret;
	}
}
