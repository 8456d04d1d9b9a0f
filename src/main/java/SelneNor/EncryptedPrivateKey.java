/*
 * Builds a DSA key from serialized key bytes. It reads five byte arrays as unsigned big integers,
 * then finishes the key pair with the password.
 */
package SelneNor;

import java.math.BigInteger;

class EncryptedPrivateKey extends DsaKeyBase {

    public EncryptedPrivateKey(byte[] keyMaterial, String password) {
        ByteCompressor encryptedInput = new ByteCompressor(keyMaterial);
        try {
            // The two leading integers are read only to move past them. Their values are not kept.
            encryptedInput.readInt();
            encryptedInput.readInt();
            prime = new BigInteger(1, encryptedInput.readBytes());
            generator = new BigInteger(1, encryptedInput.readBytes());
            subPrime = new BigInteger(1, encryptedInput.readBytes());
            publicValue = new BigInteger(1, encryptedInput.readBytes());
            privateValue = new BigInteger(1, encryptedInput.readBytes());
        } catch (Exception e) {
            // Any failure while parsing is reported as EncodingException 280.
            throw new EncodingException(280, "Error decoding key: password was incorrect.");
        }
        initKeyPair(password);
    }
}
