package SelneNor;

/**
 * AES cipher-specification.
 */
public class AesCipherSpec extends CipherSpecBase {

    public AesCipherSpec() {
        keySizes = new KeySizeRange [] {
                new KeySizeRange(128, 128, 0)};
        blockSizes = new KeySizeRange[] {
                new KeySizeRange(64, Integer.MAX_VALUE - 32, 32)};
        blockSize = 64; 
        ivSize = 64; 
        keySize = 128; 
        mode = 1;
        padding = 1;        
    }
    
    /**
     * Generate a random 128-bit key.
     */
    @Override
    public void generateKey() throws DigestException2 {
        setKey(DigestUtil.randomBytes(keySize/8));
    }
    
    @Override
    public void generateIv() throws DigestException2 {
        setIv(DigestUtil.randomBytes(ivSize/8));
    }

    /**
     * Create a transform for AES encryption.
     */
    @Override
    public CipherTransform createEncryptor(byte[] key, byte[] iv) throws DigestException2 {
        return new AesCtrEncryptor(key, iv, mode, padding);
    }
    
    @Override
    public CipherTransform createDecryptor(byte[] key, byte[] iv) throws DigestException2 {
        return new AesCtrDecryptor(key, iv, mode, padding);
    }
}
