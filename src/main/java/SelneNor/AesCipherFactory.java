/*
 * Holds 64-bit block, IV and key sizes plus mode and padding values, and uses them to make random
 * keys and IVs and to build encrypting and decrypting streams. Both streams get the same mode and
 * padding.
 */
package SelneNor;

/**
 * Size settings and engine factory methods for a cipher suite.
 */
public class AesCipherFactory extends AbstractQbQuery
{
	/**
	 * Initializes the supported sizes.
	 */
	public AesCipherFactory()
	{
		// Allowed key sizes come from one range built from three numbers. The IV range fixes both
		// of its first two numbers at 64.
		keySizes = new KeySizeRange[] { new KeySizeRange(8, 128, 8) };
		ivSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
		blockBits = 8 * 8;
		ivBits = 8 * 8;
		keyBits = 8 * 8;
		mode = 1;
                padding = 1;
	}

	@Override
	public void generateKey() throws OAuthException
	{
		// keyBits / 8 turns 64 bits into an 8-byte random key. generateIv does the same with
		// ivBits, so it also makes an 8-byte IV.
		setKey(RandomSource.nextBytes(keyBits / 8));
	}

	@Override
	public void generateIv() throws OAuthException
	{
		setIv(RandomSource.nextBytes(ivBits / 8));
	}

	@Override
	public CipherStream createEncryptor(byte[] key, byte[] iv) throws OAuthException
	{
		return new KeyedStreamFilter(key, iv, mode, padding);
	}

	@Override
	public CipherStream createDecryptor(byte[] key, byte[] iv) throws OAuthException
	{
		return new BlockCipherMode2(key, iv, mode, padding);
	}
}
