package SelneNor;

import java.math.BigInteger;

class BigIntegerKey extends RsaKeyData
{
	public BigIntegerKey(final KeyMaterial material, final String algAlgorithm) {
		try {
			publicExponent = new BigInteger(1, material.getKeyBytes());
			modulus = new BigInteger(1, material.getKeyBytes());
		} catch (Exception e) {
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}

		buildKeys(algAlgorithm);
	}
}
