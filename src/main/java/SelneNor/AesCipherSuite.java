package SelneNor;

public class AesCipherSuite extends CipherSuiteBase {
	private int blockSize = 0;
	private int rounds = 0;

	public AesCipherSuite() {
		keySizes = new KeySizeRange[] {new KeySizeRange( 128, 128, 0 )};
		blockSizes = new KeySizeRange[] {new KeySizeRange( 64, 64, 0 )};
		blockSize = 64;
		blockBits = 64;
		ivBits = 64;
		keyBits = 128;
		minRounds = 1;
		maxRounds = 1;
	}

	public void generateKey() throws DigestException2 {
		setKey(DigestUtil.randomBytes(keyBits / 8));
	}

	public void generateIv() throws DigestException2 {
		setIv(DigestUtil.randomBytes(ivBits / 8));
	}

	public CipherEngine createEncryptor(byte[] keyData, byte[] ivData) throws DigestException2 {
		return new BlockCipherState2(keyData, ivData, minRounds, maxRounds, blockSize, rounds);
	}

	public CipherEngine createDecryptor(byte[] keyData, byte[] ivData) throws DigestException2 {
		return new BlockCipherState3(keyData, ivData, minRounds, maxRounds, blockSize, rounds);
	}
}
