package SelneNor;

/**
 * The class used to create objects that represent encrypted keys.
 */
class EncryptedKeyReader extends KeyReaderBase {
	/**
	 * Constructor.
	 * 
	 * @param data
	 *            The data associated with this encrypted key
	 * @param password
	 *            The password used to access this data
	 * @throws EncodingException
	 */
	public EncryptedKeyReader(byte[] data, String password) {
		ByteWriter enc = new ByteWriter(data);
		try {
			// Only a failure in these two steps is reported as a wrong password.
			enc.enterSequence();
			enc.skipElement();
		} catch (Exception e) {
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}
		byte[] digest = enc.readBytes();
		// A cipher is chosen and the body decrypted only when bit 0x10 of this integer is set.
		if ((enc.readInt() & 0x10) == 16) {
			ByteWriter header = new ByteWriter(digest);
			header.readString();
			String algorithm = header.readString();
			cipher = getCipher(algorithm);
			decrypt(enc.readBytes(), password, algorithm);
		}
	}
}
