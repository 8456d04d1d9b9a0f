package SelneNor;

/**
 * Cipher specification with a 128-bit block and a 256-bit key.
 */
public class CipherSpec extends BaseCipherSpec {

    /**
     * Constructs a default CipherSpec object.
     */
    public CipherSpec() {
        legalKeySizes = new SizeRange[1];
        legalKeySizes[0] = new SizeRange(128, 256, 64);  // 16, 32, 8

        legalBlockSizes = new SizeRange[1];
        legalBlockSizes[0] = new SizeRange(128, 128, 0);   // 16, 16, 0

        blockSize = 128;
        ivSize = 128;
        keySize = 256;
        mode = 1;
        padding = 1;
    }

    /**
     * Generates a strong random key from this object.
     * @exception DigestException if an error occurs in generating the key
     */
    @Override
    public void generateKey() throws DigestException {
        byte sb[] = SecureRandomBytes.generate(keySize / 8);
        setKey(sb);
    }

    /**
     * Generates a strong random initialization vector from this object.
     * @exception DigestException if an error occurs in generating the initialization vector
     */
    @Override
    public void generateIv() throws DigestException {
        byte sb[] = SecureRandomBytes.generate(ivSize / 8);
        setIv(sb);
    }
    
    /**
     * Creates an encrypting CipherStream for the current spec.
     * @param pwd the key bytes
     * @param iv the initialization vector
     * @return CipherStream object for the current cipher spec
     * @throws DigestException if the iv or key is invalid
     */
    @Override
    public CipherStream createEncryptor (byte[] pwd, byte[] iv) throws DigestException {
        return new EncryptorStream(pwd, iv, mode, padding);
    }
    
    /**
     * Creates a decrypting CipherStream for the current spec.
     * @param pwd the key bytes
     * @param iv the initialization vector
     * @return CipherStream object for the current cipher spec
     * @throws DigestException if the iv or key is invalid
     */
    @Override
    public CipherStream createDecryptor (byte[] pwd, byte[] iv) throws DigestException {
        return new DecryptorStream(pwd, iv, mode, padding);
    }

}
