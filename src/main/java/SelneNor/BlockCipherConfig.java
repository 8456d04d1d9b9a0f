/*
 * Cipher settings with a fixed 128-bit key and a 64-bit block, IV and tag. The key and IV
 * generators fill those sizes with random bytes, and the encryptor and decryptor are both built
 * from the same mode, padding and tag length.
 */
package SelneNor;

public class BlockCipherConfig extends QbSessionBase {
    private int tagBits = 0;

    public BlockCipherConfig() {
        this.keySizes = new KeySizeRange[]{new KeySizeRange(128, 128, 0)};
        this.ivSizes = new KeySizeRange[]{new KeySizeRange(64, 64, 0)};
        this.tagBits = 64;
        this.blockBits = 64;
        this.ivBits = 64;
        this.keyBits = 128;
        this.mode = 1;
        this.padding = 1;
    }

    @Override
    public void generateKey() throws OAuthException {
        // With the default keyBits of 128 this asks for 128 / 8 = 16 random bytes.
        setKey(RandomSource.randomBytes(this.keyBits / 8));
    }

    @Override
    public void generateIv() throws OAuthException {
        // With the default ivBits of 64 this asks for 64 / 8 = 8 random bytes.
        setIv(RandomSource.randomBytes(this.ivBits / 8));
    }

    @Override
    public CipherStream createEncryptor(byte[] key, byte[] iv) throws OAuthException {
        return new CipherEngine(key, iv, this.mode, this.padding, this.tagBits);
    }

    @Override
    public CipherStream createDecryptor(byte[] key, byte[] iv) throws OAuthException {
        return new ExpandedKeyCipher(key, iv, this.mode, this.padding, this.tagBits);
    }
}
