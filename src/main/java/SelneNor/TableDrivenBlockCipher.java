package SelneNor;

/**
 * A Lookup Table based 64-bits Blowfish Cipher
 */
class TableDrivenBlockCipher extends CipherEngineBase {

	private int[] pArray = new int[18];
	private int[] sBox0 = new int[256];
	private int[] sBox1 = new int[256];
	private int[] sBox2 = new int[256];
	private int[] sBox3 = new int[256];

	/**
	 * Initialize the Lookup Table based Blowfish Cipher Engine
	 */
	TableDrivenBlockCipher(byte[] key, byte[] IV, int keyLen, int vectLen) {
		// load the internals as expected by the base class
		super(IV, 8, 8, keyLen, vectLen);

		CipherTables.expandKey(key, pArray, sBox0, sBox1, sBox2, sBox3);
		this.done = true;
		this.ready = true;
	}

	/**
	 * Apply the encryption cycle to each value pair in the table
	 * 
	 * @see SelneNor.CipherTables#process(byte[], int[], int[], int[], int[], int[])
	 */
	@Override
	protected void processBlock() throws Exception {
		CipherTables.process(inputBuffer, pArray, sBox0, sBox1, sBox2, sBox3);
	}
}
