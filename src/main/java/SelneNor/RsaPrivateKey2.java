package SelneNor;

import java.math.BigInteger;

/**
 * An RSA private key decoded from its ASN.1 encoding.
 */
class RsaPrivateKey2 extends RsaKeyBase {

    /**
     * Constructor for RsaPrivateKey2 from a byte array.
     * @param encoding - A byte array containing the ASN.1 encoding of the key.
     * @param passwd - The password.
     */
    public RsaPrivateKey2(byte[] encoding, String passwd) {
        ByteWriter s;

        s = new ByteWriter(encoding);

        // If any operation on this byte stream throws an exception, we
        // assume the password is wrong.

        try {
            s.enterSequence();
            s.skipSequence();

        } catch (Exception e) {
            throw new EncodingException(280,
                    "Error decoding key: password was incorrect.");
        }

        encoding = s.readContent();

        if ((s.getTag() & 0x10) == 16) {
            ByteWriter inner = new ByteWriter(encoding);

            inner.readInteger();
            inner.skipElement();

            encoding = s.readContent();
            if ((s.getTag() & 4) == 4) {
                s = new ByteWriter(encoding);
                s.enterSequence();
                s.skipSequence();
                encoding = s.readContent();
            }
        }

        if ((s.getTag() & 2) != 2) {
            throw new EncodingException(280, "Unknown ASN.1 format for RSA key.");
        }

        // With a wrong password the data is garbage, which may only be
        // noticed here.

        try {
            modulus = new BigInteger(1, encoding);
            publicExponent = new BigInteger(1, s.readContent());
            privateExponent = new BigInteger(1, s.readContent());
            prime1 = new BigInteger(1, s.readContent());
            prime2 = new BigInteger(1, s.readContent());
            exponent1 = new BigInteger(1, s.readContent());
            exponent2 = new BigInteger(1, s.readContent());
            coefficient = new BigInteger(1, s.readContent());
        } catch (Exception e) {
            throw new EncodingException(280, "Error decoding key: password was incorrect.");
        }

        loadKeys(passwd);
    }

}
