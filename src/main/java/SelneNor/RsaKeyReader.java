package SelneNor;

import java.math.BigInteger;

class RsaKeyReader extends RsaKey {
	
	/**
	 * Constructor.
	 * 
     * @param reader
	 * @param pass
	 */
	public RsaKeyReader(KeyDataReader reader, String pass) {
		try {
            this.privateExponent = new BigInteger(1, reader.readBytes());
			this.primeP = new BigInteger(1, reader.readBytes());
			this.primeQ = new BigInteger(1, reader.readBytes());
			this.coefficient = new BigInteger(1, reader.readBytes());
		} catch (Exception e) {
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}
		init(pass);
	}

}
