/*
 * Expands the raw key once in the constructor into round keys and a round count, which
 * processBlock then applies to the base engine's input buffer.
 */
package SelneNor;

class CipherStream3 extends CipherEngineBase {

	CipherStream3(byte[] keyRawBytes, byte[] iv, int streamLen, int streamMode) {
		super(iv, 8, 8, streamLen, streamMode);
		rounds = KeySchedule.expandKey(keyRawBytes, roundKeys, keyBuffer);
		ready = true;
		done = true;
	}

	@Override
	protected void processBlock() throws Exception {
		KeySchedule.transformBlock(inputBuffer, roundKeys, keyBuffer, rounds);
	}

	private int[] roundKeys = new int[16];
	private byte[] keyBuffer = new byte[16];
	private int rounds = 16;
}
