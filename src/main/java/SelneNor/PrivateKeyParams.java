/*
 * Builds RSA key components from the raw byte arrays of a KeyParams, then passes the password to
 * the inherited loadKeys.
 */
package SelneNor;

import java.math.BigInteger;

class PrivateKeyParams extends RsaKeyBase {
	public PrivateKeyParams(KeyParams keyData, String psw) {
		try {
			// Each non-null, non-empty array becomes a non-negative BigInteger, since signum 1
			// reads the bytes as unsigned big-endian. Absent arrays leave the inherited field
			// unchanged.
			if (keyData.modulus != null && keyData.modulus.length > 0)
				modulus = new BigInteger(1, keyData.modulus);
			if (keyData.publicExponent != null && keyData.publicExponent.length > 0)
				publicExponent = new BigInteger(1, keyData.publicExponent);
			if (keyData.privateExponent != null && keyData.privateExponent.length > 0)
				privateExponent = new BigInteger(1, keyData.privateExponent);
			if (keyData.prime1 != null && keyData.prime1.length > 0)
				prime1 = new BigInteger(1, keyData.prime1);
			if (keyData.prime2 != null && keyData.prime2.length > 0)
				prime2 = new BigInteger(1, keyData.prime2);
			if (keyData.coefficient != null && keyData.coefficient.length > 0)
				coefficient = new BigInteger(1, keyData.coefficient);
		} catch (Exception e) {
			// Any decoding exception is reported as error 280.
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}
		loadKeys(psw);
	}
}
