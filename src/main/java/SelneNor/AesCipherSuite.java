/*
 * Holds the settings for a block cipher with a 128-bit key, a 64-bit IV and a 64-bit block, and
 * builds an encrypting or decrypting stream from them. Keys and IVs are generated from random
 * bytes, sized from the bit counts set in the constructor.
 */
package SelneNor;

public class AesCipherSuite extends QbSessionBase {
	private int blockSize = 0;
	private int rounds = 0;

	public AesCipherSuite() {
		keySizes = new KeySizeRange[] {new KeySizeRange( 128, 128, 0 )};
		ivSizes = new KeySizeRange[] {new KeySizeRange( 64, 64, 0 )};
		blockSize = 64;
		blockBits = 64;
		ivBits = 64;
		keyBits = 128;
		// The mode and padding codes are handed unchanged to both stream constructors.
		mode = 1;
		padding = 1;
	}

	public void generateKey() throws OAuthException {
		// 128 bits / 8 gives a 16-byte random key.
		setKey(RandomSource.randomBytes(keyBits / 8));
	}

	public void generateIv() throws OAuthException {
		// 64 bits / 8 gives an 8-byte random IV.
		setIv(RandomSource.randomBytes(ivBits / 8));
	}

	public CipherStream createEncryptor(byte[] keyData, byte[] ivData) throws OAuthException {
		// The rounds field is never assigned here, so 0 is passed.
		return new BlockCipherState3(keyData, ivData, mode, padding, blockSize, rounds);
	}

	public CipherStream createDecryptor(byte[] keyData, byte[] ivData) throws OAuthException {
		return new XteaDecryptor(keyData, ivData, mode, padding, blockSize, rounds);
	}
}
