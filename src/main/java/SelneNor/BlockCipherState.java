/*
 * Runs KeySchedule over blocks: the constructor derives the key words, key bytes and round count
 * once. Each block goes through KeySchedule.encrypt when mode is 3 or 4, and through
 * KeySchedule.decrypt in every other mode.
 */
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
		ready = done = true;
	}

	@Override
	protected void encryptBlock() throws Exception {
		if (mode != 4 && mode != 3) {
			KeySchedule.decrypt(inputBuffer, keyWords, keyBytes, rounds);
		} else {
			KeySchedule.encrypt(inputBuffer, keyWords, keyBytes, rounds);
		}
	}
}
