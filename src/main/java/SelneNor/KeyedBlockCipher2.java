/*
 * Expands a key into three DesEngine subkey schedules and has Block64Cipher encrypt or decrypt
 * each input block with them; modes 3 and 4 encrypt, every other mode decrypts.
 */
package SelneNor;

class KeyedBlockCipher2 extends BlockCipherMode
{
	private int[] dk1 = new int[32];
	private int[] dk2 = new int[32];
	private int[] dk3 = new int[32];

	KeyedBlockCipher2(byte[] key, byte[] iv, int index, int keyLen)
	{
		super(iv, 8, 8, index, keyLen);

		DesEngine.expand(key, 0, this.dk1);
		DesEngine.expand(key, 8, this.dk2);

		// a 16-byte key reuses the first subkey set as the third
		if (key.length == 24) {
			this.dk3 = new int[32];
			DesEngine.expand(key, 16, this.dk3);
		} else {
			// Keys of any length other than 24 share the first schedule as the third.
			this.dk3 = this.dk1;
		}

		this.ready = true;
		this.done = true;
	}

	@Override
	protected void encryptBlock() throws Exception {
		if ((this.mode == 4) || (this.mode == 3))
			Block64Cipher.encryptBlock(this.inputBuffer, this.dk1, this.dk2, this.dk3);
		else
			Block64Cipher.decryptBlock(this.inputBuffer, this.dk1, this.dk2, this.dk3);
	}
}
