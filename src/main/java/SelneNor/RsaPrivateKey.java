/*
 * Parses a DER-encoded RSA private key into its eight integers, then calls loadKeys with the
 * password once every field is filled.
 */
package SelneNor;

import java.math.BigInteger;

class RsaPrivateKey extends RsaKeyBase {
	public RsaPrivateKey(byte[] encodedBytes, String password) {
		ByteWriter reader = new ByteWriter(encodedBytes);
		try {
			reader.enterSequence();
			reader.skipElement();
		} catch (Exception ex) {
			throw new EncodingException(280,
					"Error decoding key: password was incorrect.");
		}
		byte[] content = reader.readBytes();
		// When the element is constructed (tag bit 16), the next outer element is taken. If that
		// one is an octet string (bit 4), its contents are reopened as the key sequence and the
		// first element is skipped.
		if ((reader.readTag() & 16) == 16) {
			ByteWriter writer2 = new ByteWriter(content);
			writer2.enterSequence();
			writer2.skipElement();
			content = reader.readBytes();
			if ((reader.readTag() & 4) == 4) {
				reader = new ByteWriter(content);
				reader.enterSequence();
				reader.skipElement();
				content = reader.readBytes();
			}
		}
		if ((reader.readTag() & 2) != 2)
			throw new EncodingException(280,
					"Unknown ASN.1 format for RSA key.");
		try {
			// The integers are read in a fixed order: modulus, public exponent, private exponent,
			// two primes, two exponents, coefficient. A short or bad read becomes the password
			// error.
			this.modulus = new BigInteger(1, content);
			this.publicExponent = new BigInteger(1, reader.readBytes());
			this.privateExponent = new BigInteger(1, reader.readBytes());
			this.prime1 = new BigInteger(1, reader.readBytes());
			this.prime2 = new BigInteger(1, reader.readBytes());
			this.exponent1 = new BigInteger(1, reader.readBytes());
			this.exponent2 = new BigInteger(1, reader.readBytes());
			this.coefficient = new BigInteger(1, reader.readBytes());
		} catch (Exception ex) {
			throw new EncodingException(280,
					"Error decoding key: password was incorrect.");
		}

		loadKeys(password);
	}
}
