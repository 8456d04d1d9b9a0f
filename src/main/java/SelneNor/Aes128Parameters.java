/*
 * Describes a cipher with one fixed 128-bit key size and 64-bit IV and block sizes. It creates
 * encrypting and decrypting streams that use the stored mode and padding codes.
 */
package SelneNor;

public class Aes128Parameters extends AbstractQbQuery
{
	public Aes128Parameters()
	{
		KeySizeRange[] keyRanges = new KeySizeRange[1];
		KeySizeRange[] ivRanges = new KeySizeRange[1];

		keyRanges[0] = new KeySizeRange(128, 128, 0);
		this.keySizes = keyRanges;

		ivRanges[0] = new KeySizeRange(64, 64, 0);
		this.ivSizes = ivRanges;

		this.blockBits = 64;

		this.ivBits = 64;

		this.keyBits = 128;

		this.mode = 1;

		this.padding = 1;
	}

	public CipherStream createEncryptor(byte[] key, byte[] iv)
		throws OAuthException
	{
		return new BlockEncryptor(key, iv, this.mode, this.padding);
	}

	public CipherStream createDecryptor(byte[] key, byte[] iv)
		throws OAuthException
	{
		return new BlockDecryptor(key, iv, this.mode, this.padding);
	}

	public void generateKey()
		throws OAuthException
	{
		// keyBits / 8 gives 16 random bytes here; generateIv gets ivBits / 8 = 8.
		setKey(RandomSource.randomBytes(this.keyBits / 8));
	}

	public void generateIv()
	throws OAuthException
	{
		setIv(RandomSource.randomBytes(this.ivBits / 8));
	}

	public void setKey(byte[] value)
		throws OAuthException
	{
		super.setKey(value);
	}
}
