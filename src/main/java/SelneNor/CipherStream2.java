package SelneNor;

/**
 * Block cipher mode that uses a four-word key.
 */
class CipherStream2 extends BlockCipherMode
{

	/**
	 * Four key words, filled once by XteaCipher.setKey in the constructor and reused for every
	 * block.
	 */
	private int[] roundKeys = new int[4];


	/**
	 * CipherStream2 constructor
	 * @param privateKey byte[] The private key.
	 * @param prevCipherBlock byte[] The previous cipher inputBuffer.
	 * @param inBlockLen int The input inputBuffer length.
	 * @param outBlockLen int The output inputBuffer length.
	 */
	CipherStream2(byte[] privateKey, byte[] prevCipherBlock, int inBlockLen, int outBlockLen)
	{
		// The previous cipher block gives both lengths passed to the parent, so prevCipherBlock
		// must not be null.
		super(prevCipherBlock, prevCipherBlock.length, prevCipherBlock.length, inBlockLen, outBlockLen);
		XteaCipher.setKey(privateKey, roundKeys);
		ready = true;
		done = true;
	}
	
	
	
	
	/**
	 * Encrypts or decrypts the current inputBuffer, depending on the mode.
	 */
	@Override
	protected void encryptBlock() throws Exception
	{
		// Modes 3 and 4 encipher inputBuffer; every other mode value deciphers it with the same
		// round keys.
		if (mode == 4 || mode == 3)
		{
			XteaCipher.encipher(inputBuffer, roundKeys);
		}
		else
		{
			XteaCipher.decipher(inputBuffer, roundKeys);
		}
	}
}
