package SelneNor;

import java.math.BigInteger;

class DecodedKeyParams extends DsaKeyBase
{
    public DecodedKeyParams (KeyReader der, String context)
    {
        try
        {
            prime = new BigInteger (1, der.readBytes());
            generator2 = new BigInteger (1, der.readBytes());
            publicKey = new BigInteger (1, der.readBytes());
            privateKey = new BigInteger (1, der.readBytes());
        }
        catch (Exception err)
        {
            EncodingException qbe =
                new EncodingException (280, "Error decoding key: password was incorrect.");

            throw qbe;
        }

        initKeyPair (context);
    }
}
