/*
 * Reads four public parameters and a private value as big integers, then builds the key pair with
 * the given password.
 */
package SelneNor;

import java.math.BigInteger;

class BigIntKeyParams extends DsaKeyBase
{
	public BigIntKeyParams(ByteCompressor ba, ByteCompressor keybytes, String password)
	{
		try
		{
			// The sign argument 1 reads each block as an unsigned magnitude, so no value comes out
			// negative.
			prime = new BigInteger(1, ba.nextBlock());
			subPrime = new BigInteger(1, ba.nextBlock());
			generator = new BigInteger(1, ba.nextBlock());
			publicValue = new BigInteger(1, ba.nextBlock());

			privateValue = new BigInteger(1, keybytes.nextBlock());
		}

		catch (Exception e2)
		{
			// Any failure while reading either source is reported as a wrong password.
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}

		initKeyPair(password);
	}

}
