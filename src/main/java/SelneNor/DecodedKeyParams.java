/*
 * Reads four byte strings in order as non-negative big integers (prime, generator, public,
 * private), then initialises the key pair with the context.
 */
package SelneNor;

import java.math.BigInteger;

class DecodedKeyParams extends DsaKeyBase
{
    public DecodedKeyParams (ByteCompressor der, String context)
    {
        try
        {
            prime = new BigInteger (1, der.readBytes());
            generator = new BigInteger (1, der.readBytes());
            publicValue = new BigInteger (1, der.readBytes());
            privateValue = new BigInteger (1, der.readBytes());
        }
        catch (Exception err)
        {
            // Any read or parse failure, whatever its cause, is reported as error 280 for an
            // incorrect password.
            EncodingException qbe =
                new EncodingException (280, "Error decoding key: password was incorrect.");

            throw qbe;
        }

        initKeyPair (context);
    }
}
