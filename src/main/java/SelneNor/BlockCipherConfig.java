package SelneNor;

public class BlockCipherConfig extends CipherAlgorithm {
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
    public void generateKey() throws DigestException2 {
        setKey(DigestUtil.randomBytes(this.keyBits / 8));
    }

    @Override
    public void generateIv() throws DigestException2 {
        setIv(DigestUtil.randomBytes(this.ivBits / 8));
    }

    @Override
    public CipherTransform createEncryptor(byte[] key, byte[] iv) throws DigestException2 {
        return new BlockCipherEncryptor(key, iv, this.mode, this.padding, this.tagBits);
    }

    @Override
    public CipherTransform createDecryptor(byte[] key, byte[] iv) throws DigestException2 {
        return new BlockCipherDecryptor(key, iv, this.mode, this.padding, this.tagBits);
    }
}
