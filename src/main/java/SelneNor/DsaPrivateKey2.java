/*
 * Decodes an ASN.1 DSA private key into the prime, subprime, generator, optional public value and
 * private value held by DsaKeyBase, then calls initKeyPair with the password. The domain
 * parameters may appear directly or nested in an inner sequence. The key value may be bare or
 * wrapped in an octet string. Decoding failures are all reported as error 280.
 */
package SelneNor;

import java.math.BigInteger;

class DsaPrivateKey2 extends DsaKeyBase
{
    DsaPrivateKey2(byte[] keyData, String password)
    {
        try
        {
            ByteWriter reader = new ByteWriter(keyData);
            ByteWriter paramsReader = reader;
            try
            {
                reader.enterSequence();
                // Failing to enter the outer sequence or to skip its first element is reported as
                // an incorrect password.
                reader.skipElement();
            }
            catch (Exception ex)
            {
                throw new EncodingException(280, "Error decoding key: password was incorrect.");
            }
            byte[] value = reader.readBytes();
            // nested form: the domain parameters sit inside an inner sequence
            if ((reader.readTag() & 0x10) == 16)
            {
                ByteWriter algorithmReader = new ByteWriter(value);
                algorithmReader.enterSequence();
                paramsReader = new ByteWriter(algorithmReader.readBytes());
                value = paramsReader.readBytes();
            }
            // At this point the value must be an INTEGER, which is taken as the prime.
            if ((paramsReader.readTag() & 0x2) != 2)
                throw new EncodingException(280, "Unknown ASN.1 format for DSA key.");
            super.prime = new BigInteger(1, value);
            super.subPrime = new BigInteger(1, paramsReader.readBytes());
            super.generator = new BigInteger(1, paramsReader.readBytes());
            // After the parameters, the outer reader yields the key value.
            value = reader.readBytes();
            // the key value may be wrapped in an octet string
            if ((reader.readTag() & 0x4) == 4)
            {
                reader = new ByteWriter(value);
                value = reader.readBytes();
            }
            if ((reader.readTag() & 0x2) != 2)
            {
                throw new EncodingException(280, "Unknown ASN.1 format for DSA key.");
            }
            // When a public value is present, the current value is taken as public and the next
            // INTEGER becomes the private value.
            if (reader.hasPublicValue())
            {
                super.publicValue = new BigInteger(1, value);
                value = reader.readBytes();
                if ((reader.readTag() & 0x2) != 2)
                    throw new EncodingException(280, "Unknown ASN.1 format for DSA key.");
            }
            super.privateValue = new BigInteger(1, value);
        }
        catch (Exception ex)
        {
            // This catch also turns the "Unknown ASN.1 format" errors thrown above into the
            // password message.
            throw new EncodingException(280, "Error decoding key: password was incorrect.");
        }
        // initKeyPair runs outside the try, so its failures are not rewritten.
        initKeyPair(password);
    }
}
