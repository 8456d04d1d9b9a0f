package SelneNor;

class BlockCipherState3 extends CipherEngineBase {
	private int[] keyWords = new int[4];
	private int rounds = 32;
	private int flags = 0;

	BlockCipherState3(byte[] key, byte[] seed, int mode, int padding, int rounds, int protocol) {
		// 8-byte blocks with an 8-byte seed
		super(seed, 8, 8, mode, padding);
		// splits the key bytes into four int words
		CipherPrimitives.bytesToWords(key, keyWords);
		this.rounds = rounds;
		this.flags = protocol;
		ready = true;
		done = true;
	}

	@Override
	protected void processBlock() throws Exception {
		// Transforms inputBuffer in place, using the key words, round count and flags fixed at
		// construction.
		CipherPrimitives.processBlock(inputBuffer, keyWords, rounds, flags);
	}

}
