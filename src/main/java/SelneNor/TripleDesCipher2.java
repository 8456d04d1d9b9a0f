package SelneNor;

class TripleDesCipher2
extends BlockCipherBase {
    private int[] subkeyOne = new int[32];
    private int[] subkeyTwo = new int[32];
    private int[] subkeyThree = new int[32];

    TripleDesCipher2(byte[] key, byte[] iv, int mode, int padding) {
        super(iv, 8, 8, mode, padding);
        DesKeySchedule.expand(key, 0, this.subkeyOne);
        DesKeySchedule.expand(key, 8, this.subkeyTwo);
        // a 16-byte key reuses the first subkey as the third (two-key variant)
        if (key.length == 24) {
            this.subkeyThree = new int[32];
            DesKeySchedule.expand(key, 16, this.subkeyThree);
        } else {
            this.subkeyThree = this.subkeyOne;
        }
        this.hasKey = true;
        this.hasIv = true;
    }

    @Override
    protected void process()
    throws Exception {
        if (this.mode == 4 || this.mode == 3) {
            TripleDes.decrypt(this.block, this.subkeyOne, this.subkeyTwo, this.subkeyThree);
        } else {
            TripleDes.encrypt(this.block, this.subkeyOne, this.subkeyTwo, this.subkeyThree);
        }
    }
}
