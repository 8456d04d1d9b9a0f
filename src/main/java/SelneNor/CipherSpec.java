package SelneNor;

/**
 * Cipher specification with a 128-bit block and a 256-bit key.
 */
public class CipherSpec extends QbSessionBase {

    /**
     * Constructs a default CipherSpec object.
     */
    public CipherSpec() {
        keySizes = new KeySizeRange[1];
        // Key lengths run from 128 to 256 bits in 64-bit steps; generateKey always produces the
        // 256-bit maximum.
        keySizes[0] = new KeySizeRange(128, 256, 64);  // 16, 32, 8

        ivSizes = new KeySizeRange[1];
        // Minimum and maximum are equal, so only one IV length is accepted, matching the 128-bit
        // block.
        ivSizes[0] = new KeySizeRange(128, 128, 0);   // 16, 16, 0

        blockBits = 128;
        ivBits = 128;
        keyBits = 256;
        mode = 1;
        padding = 1;
    }

    /**
     * Generates a strong random key from this object.
     * @exception DigestException if an error occurs in generating the key
     */
    @Override
    public void generateKey() throws OAuthException {
        // 256 bits / 8 gives 32 random bytes.
        byte sb[] = RandomSource.generate(keyBits / 8);
        setKey(sb);
    }

    /**
     * Generates a strong random initialization vector from this object.
     * @exception DigestException if an error occurs in generating the initialization vector
     */
    @Override
    public void generateIv() throws OAuthException {
        // 128 bits / 8 gives 16 random bytes, one block.
        byte sb[] = RandomSource.generate(ivBits / 8);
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
    public CipherStream createEncryptor (byte[] pwd, byte[] iv) throws OAuthException {
        return new BlockCipherEngine(pwd, iv, mode, padding);
    }
    
    /**
     * Creates a decrypting CipherStream for the current spec.
     * @param pwd the key bytes
     * @param iv the initialization vector
     * @return CipherStream object for the current cipher spec
     * @throws DigestException if the iv or key is invalid
     */
    @Override
    public CipherStream createDecryptor (byte[] pwd, byte[] iv) throws OAuthException {
        return new AesBlockCipher(pwd, iv, mode, padding);
    }

}
