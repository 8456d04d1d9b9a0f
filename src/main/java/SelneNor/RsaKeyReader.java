/*
 * Reads six byte arrays from the reader, in a fixed order, into the key's integers and then calls
 * loadKeys with the password.
 */
package SelneNor;

import java.math.BigInteger;

class RsaKeyReader extends RsaKeyBase {
	
	/**
	 * Constructor.
	 * 
     * @param reader
	 * @param pass
	 */
	public RsaKeyReader(ByteCompressor reader, String pass) {
		try {
			// A signum of 1 reads the bytes as an unsigned magnitude, so {0xFF} gives 255 rather
			// than -1.
			this.publicExponent = new BigInteger(1, reader.readBytes());
			this.modulus = new BigInteger(1, reader.readBytes());
            this.privateExponent = new BigInteger(1, reader.readBytes());
			this.prime1 = new BigInteger(1, reader.readBytes());
			this.prime2 = new BigInteger(1, reader.readBytes());
			this.coefficient = new BigInteger(1, reader.readBytes());
		} catch (Exception e) {
			// Any read or conversion failure is reported as a wrong password.
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}
		loadKeys(pass);
	}

}
