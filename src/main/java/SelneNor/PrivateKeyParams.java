package SelneNor;

import java.math.BigInteger;

class PrivateKeyParams extends KeyParamsBase {
	public PrivateKeyParams(KeyData keyData, String psw) {
		try {
			if (keyData.modulus != null && keyData.modulus.length > 0)
				modulus = new BigInteger(1, keyData.modulus);
			if (keyData.exponent != null && keyData.exponent.length > 0)
				exponent = new BigInteger(1, keyData.exponent);
			if (keyData.privateExponent != null && keyData.privateExponent.length > 0)
				privateExponent = new BigInteger(1, keyData.privateExponent);
			if (keyData.primeP != null && keyData.primeP.length > 0)
				primeP = new BigInteger(1, keyData.primeP);
			if (keyData.primeQ != null && keyData.primeQ.length > 0)
				primeQ = new BigInteger(1, keyData.primeQ);
			if (keyData.crtCoefficient != null && keyData.crtCoefficient.length > 0)
				crtCoefficient = new BigInteger(1, keyData.crtCoefficient);
		} catch (Exception e) {
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}
		applyPassword(psw);
	}
}
