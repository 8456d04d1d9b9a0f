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
		keySizeRanges = new KeySizeRange[] { new KeySizeRange(8, 128, 8) };
		macKeySizeRanges = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
		blockSize = 8 * 8;
		macKeySize = 8 * 8;
		keySize = 8 * 8;
		tagLength = 1;
                wordCount = 1;
	}

	@Override
	public void generateKey() throws OAuthException
	{
		setKey(RandomSource.nextBytes(keySize / 8));
	}

	@Override
	public void generateMacKey() throws OAuthException
	{
		setMacKey(RandomSource.nextBytes(macKeySize / 8));
	}

	@Override
	public CipherEngine2 createEncryptor(byte[] key, byte[] iv) throws OAuthException
	{
		return new BlockCipherMode2(key, iv, tagLength, wordCount);
	}

	@Override
	public CipherEngine2 createDecryptor(byte[] key, byte[] iv) throws OAuthException
	{
		return new AesGcmDecryptor(key, iv, tagLength, wordCount);
	}
}
