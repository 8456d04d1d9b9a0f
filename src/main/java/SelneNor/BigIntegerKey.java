/*
 * Reads the public exponent and then the modulus from two successive key-byte reads as unsigned
 * integers, reporting any failure as an encoding error, then loads keys for the algorithm.
 */
package SelneNor;

import java.math.BigInteger;

class BigIntegerKey extends RsaKeyBase
{
	public BigIntegerKey(final ByteCompressor material, final String algAlgorithm) {
		try {
			publicExponent = new BigInteger(1, material.getKeyBytes());
			modulus = new BigInteger(1, material.getKeyBytes());
		} catch (Exception e) {
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}

		loadKeys(algAlgorithm);
	}
}
