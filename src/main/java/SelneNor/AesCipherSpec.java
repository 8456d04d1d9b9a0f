package SelneNor;

public class AesCipherSpec extends BaseCipherSpec {
    public AesCipherSpec() {
        this.keySizes = new KeySizeRange[1];

        this.keySizes[0] = new KeySizeRange(128, 192, 64);

        this.keySize = 128;
    }

    @Override
    public CipherEngine createEncryptor(byte[] key, byte[] iv)
            throws DigestException2 {
        return new TripleDesCipher2(key, iv, this.mode, this.padding);
    }

    @Override
    public CipherEngine createDecryptor(byte[] key, byte[] iv)
            throws DigestException2 {
        return new TripleDesDecryptor(key, iv, this.mode, this.padding);
    }

    @Override
    public void setKey(byte[] key)
            throws DigestException2 {
        super.setKey(key);

        // each 8-byte block of the key is processed separately
        adjustKeyBlock(this.keyData, 0);
        adjustKeyBlock(this.keyData, 8);

        if (this.keyData.length == 24)
            adjustKeyBlock(this.keyData, 16);
    }
}
