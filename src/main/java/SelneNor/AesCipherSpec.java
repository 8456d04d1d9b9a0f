/*
 * Describes a cipher with 64-bit blocks and IVs and keys of 128 or 192 bits. It builds
 * TripleDesEncryptor and TripleDesCipher2 streams from the inherited mode and padding, and it sets
 * odd parity on each 8-byte key block when a key is set.
 */
package SelneNor;

public class AesCipherSpec extends QbSessionBase {
    public AesCipherSpec() {
        this.keySizes = new KeySizeRange[1];

        this.keySizes[0] = new KeySizeRange(128, 192, 64);

        this.keyBits = 128;
        this.ivSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
        this.blockBits = 64;
        this.ivBits = 64;
    }

    @Override
    public CipherStream createEncryptor(byte[] key, byte[] iv)
            throws OAuthException {
        return new TripleDesEncryptor(key, iv, this.mode, this.padding);
    }

    @Override
    public CipherStream createDecryptor(byte[] key, byte[] iv)
            throws OAuthException {
        return new TripleDesCipher2(key, iv, this.mode, this.padding);
    }

    @Override
    public void setKey(byte[] key)
            throws OAuthException {
        super.setKey(key);

        // each 8-byte block of the key is processed separately
        adjustKeyBlock(this.keyData, 0);
        adjustKeyBlock(this.keyData, 8);

        // A 16-byte key has only two blocks, so the third pass runs only for a 24-byte key.
        if (this.keyData.length == 24)
            adjustKeyBlock(this.keyData, 16);
    }

    /** Gives each of the 8 key bytes at offset odd parity, as DES keys have. */
    static void adjustKeyBlock(byte[] key, int offset) {
        for (int i = offset; i < offset + 8; i++) {
            // The low bit is cleared first, then set only if the other seven bits hold an even
            // count of ones: 0x00 becomes 0x01, while 0x03 becomes 0x02.
            int b = key[i] & 0xfe;
            key[i] = (byte) (Integer.bitCount(b) % 2 == 0 ? b | 1 : b);
        }
    }
}
