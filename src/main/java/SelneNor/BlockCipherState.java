package SelneNor;

class BlockCipherState extends BlockCipherMode
{
	private int[] keyWords = new int[16];
	private byte[] keyBytes = new byte[16];
	private int rounds = 16;

	BlockCipherState(byte[] key, byte[] initVector, int mode, int padding)
	{
		super(initVector, 8, 8, mode, padding);

		rounds = KeySchedule.setupKey(key, keyWords, keyBytes);
		keyInitialized = ivInitialized = true;
	}

	@Override
	protected void encryptBlock() throws Exception {
		if (cipherMode == 4 || cipherMode == 3) {
			KeySchedule.decrypt(block, keyWords, keyBytes, rounds);
		} else {
			KeySchedule.encrypt(block, keyWords, keyBytes, rounds);
		}
	}
}
