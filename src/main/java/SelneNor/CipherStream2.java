package SelneNor;

/**
 * Block cipher mode that uses a four-word key.
 */
class CipherStream2 extends BlockCipherMode
{

	private int[] roundKeys = new int[4];


	/**
	 * CipherStream2 constructor
	 * @param privateKey byte[] The private key.
	 * @param prevCipherBlock byte[] The previous cipher block.
	 * @param inBlockLen int The input block length.
	 * @param outBlockLen int The output block length.
	 */
	CipherStream2(byte[] privateKey, byte[] prevCipherBlock, int inBlockLen, int outBlockLen)
	{
		super(prevCipherBlock, prevCipherBlock.length, prevCipherBlock.length, inBlockLen, outBlockLen);
		QuickBooksTEACipher.setupKey(privateKey, roundKeys);
		keyReady = true;
		ivReady = true;
	}
	
	
	
	
	/**
	 * Encrypts or decrypts the current block, depending on the mode.
	 */
	@Override
	protected void encryptBlock() throws Exception
	{
		if (mode == 4 || mode == 3)
		{
			QuickBooksTEACipher.encipher(block, roundKeys);
		}
		else
		{
			QuickBooksTEACipher.decipher(block, roundKeys);
		}
	}
}
