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
            // Any failure entering the outer sequence or skipping its first element is reported as
            // a wrong password, code 280.
            s.enterSequence();
            s.skipElement();

        } catch (Exception e) {
            throw new EncodingException(280,
                    "Error decoding key: password was incorrect.");
        }

        encoding = s.readBytes();

        // A tag with bit 0x10 set, as SEQUENCE 0x30 has, marks a wrapped key.
        if ((s.getTag() & 0x10) == 16) {
            ByteWriter inner = new ByteWriter(encoding);

            inner.readInteger();
            inner.skipElement();

            encoding = s.readBytes();
            // A tag with bit 4 set, as OCTET STRING 0x04 has, holds the key nested once more.
            if ((s.getTag() & 4) == 4) {
                s = new ByteWriter(encoding);
                s.enterSequence();
                s.skipElement();
                encoding = s.readBytes();
            }
        }

        // The remaining element must have bit 2 set, as INTEGER 0x02 has; it is read as the
        // modulus.
        if ((s.getTag() & 2) != 2) {
            throw new EncodingException(280, "Unknown ASN.1 format for RSA key.");
        }

        // With a wrong password the data is garbage, which may only be
        // noticed here.

        try {
            // Signum 1 reads the bytes as unsigned, so a lone 0x80 gives 128, not -128.
            modulus = new BigInteger(1, encoding);
            publicExponent = new BigInteger(1, s.readBytes());
            privateExponent = new BigInteger(1, s.readBytes());
            prime1 = new BigInteger(1, s.readBytes());
            prime2 = new BigInteger(1, s.readBytes());
            exponent1 = new BigInteger(1, s.readBytes());
            exponent2 = new BigInteger(1, s.readBytes());
            coefficient = new BigInteger(1, s.readBytes());
        } catch (Exception e) {
            throw new EncodingException(280, "Error decoding key: password was incorrect.");
        }

        // passwd goes to loadKeys only after every field has been read.
        loadKeys(passwd);
    }

}
