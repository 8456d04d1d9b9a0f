package SelneNor;

/**
 * Triple DES cipher on 8-byte blocks with an IV. The constructor expands each 8-byte part of the
 * key into a 32-entry subkey array. encryptBlock runs the three-subkey transform on inputBuffer,
 * encrypting for modes 3 and 4 and decrypting for any other mode. ready and done are both set once
 * the keys are expanded.
 */
class TripleDesCipher2
extends BlockCipherMode {
    private int[] subkeyOne = new int[32];
    private int[] subkeyTwo = new int[32];
    private int[] subkeyThree = new int[32];

    TripleDesCipher2(byte[] key, byte[] iv, int mode, int padding) {
        super(iv, 8, 8, mode, padding);
        DesEngine.expand(key, 0, this.subkeyOne);
        DesEngine.expand(key, 8, this.subkeyTwo);
        // a 16-byte key reuses the first subkey as the third (two-key variant)
        if (key.length == 24) {
            this.subkeyThree = new int[32];
            DesEngine.expand(key, 16, this.subkeyThree);
        } else {
            this.subkeyThree = this.subkeyOne;
        }
        this.ready = true;
        this.done = true;
    }

    @Override
    protected void encryptBlock()
    throws Exception {
        if (this.mode == 4 || this.mode == 3) {
            Block64Cipher.encryptBlock(this.inputBuffer, this.subkeyOne, this.subkeyTwo, this.subkeyThree);
        } else {
            Block64Cipher.decryptBlock(this.inputBuffer, this.subkeyOne, this.subkeyTwo, this.subkeyThree);
        }
    }
}
