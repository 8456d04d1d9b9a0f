/*
 * Parses RSA key integers from DER data. It skips two leading elements, reads five unsigned
 * integers into the inherited fields in the order shown, then calls loadKeys with the password.
 */
package SelneNor;

import java.math.BigInteger;

class EncryptedRsaKey extends RsaKeyBase {
    public EncryptedRsaKey(byte[] asn1Data, String password) {
        ByteWriter derParser = new ByteWriter(asn1Data);

        try {
            derParser.skipElement();
            derParser.skipElement();

            publicExponent = new BigInteger(1, derParser.readBytes());
            prime1 = new BigInteger(1, derParser.readBytes());
            privateExponent = new BigInteger(1, derParser.readBytes());
            prime2 = new BigInteger(1, derParser.readBytes());
            modulus = new BigInteger(1, derParser.readBytes());
        } catch (Exception e) {
            // Any read failure becomes error 280.
            throw new EncodingException(280,
                    "Error decoding key: password was incorrect."
            );
        }

        loadKeys(password);
    }
}
