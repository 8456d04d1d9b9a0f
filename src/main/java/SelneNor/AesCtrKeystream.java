/*
 * Produces a counter-mode keystream and XORs it into data. Each keystream block is the
 * block-cipher transform of a 16-byte counter. The counter is then incremented, so encrypting and
 * decrypting are the same call, provided both sides start from a fresh instance with the same key.
 */
package SelneNor;

import java.io.IOException;

class AesCtrKeystream {
	QbSessionBase cipher = null;
	CipherStream blockCipher = null;
	byte[] counter = new byte[16];
	int blockSize = 16;

	public AesCtrKeystream(byte[] keyBytes) throws OAuthException {
		cipher = CipherFactory.create("aes");
		CipherFactory.initialize(cipher, 2);
		// The stream is created with an all-zero 16-byte IV. All variation between blocks comes
		// from the counter.
		blockCipher = cipher.createStream(keyBytes, new byte[blockSize]);
		for (int i = 1; i < counter.length; i++) {
			counter[i] = 0;
		}
		// The counter starts at 1 in the lowest byte, so the first keystream block is the
		// encryption of 01 00 … 00.
		counter[0] = 1;
	}

	public int getBlockSize() {
		return blockSize;
	}

	// Increments the counter as a little-endian integer.
	private void incrementCounter() {
		byte b;
		for (int i = 0; i < counter.length; i++) {
			// Carry example: a counter of FF 00 … becomes 00 01 …. The loop continues only while a
			// byte wraps to zero.
			b = (byte) ((counter[i] + 1) & 0xff);
			counter[i] = b;
			if (b != 0) {
				break;
			}
		}
	}

	public byte[] nextKeystreamBlock() throws Exception {
		byte[] c = new byte[counter.length];
		// The current counter is encrypted before it is incremented. Each call therefore consumes
		// exactly one counter value.
		blockCipher.transform(counter, 0, 16, c, 0);
		incrementCounter();
		return c;
	}

	public void xorBlock(byte[] data) throws IOException {
		if (data.length != counter.length) {
			throw new IOException("Wrong data size for AES encryption.");
		}
		try {
			byte[] keystreamBlock = nextKeystreamBlock();

			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) (data[i] ^ keystreamBlock[i]);
			}
		} catch (Exception e) {
			throw new IOException("Unable to get keystream block.");
		}
	}

	public void process(byte[] data) throws IOException {
		processBlocks(data, 0, data.length);
	}

	/**
	 * The length must be a whole number of 16-byte blocks. For example, 48 bytes draws three
	 * keystream blocks, at offsets offset, offset+16 and offset+32.
	 */
	public void processBlocks(byte[] data, int offset, int length)
			throws IOException {
		if (length % blockSize != 0) {
			throw new IOException("EncryptData: Block size mismatch.");
		}
		try {
			for (int iOffset = offset; length > 0; length -= blockSize) {
				byte[] keyBytes = nextKeystreamBlock();

				for (int iKey = 0; iKey < keyBytes.length; iKey++) {
					data[iOffset + iKey] = (byte) (data[iOffset + iKey] ^ keyBytes[iKey]);
				}
				iOffset += blockSize;
			}
		} catch (Exception e) {
			// Any failure while producing the keystream is reported as this IOException. Blocks
			// XORed before the failure stay modified.
			throw new IOException("EncryptData: Unable to encrypt data.");
		}
	}
}
