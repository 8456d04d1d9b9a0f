/*
 * Adapts DesEngine to the block-mode base class: the key is expanded once into 32 subkeys, and
 * each block in inputBuffer is encrypted or decrypted in place according to mode.
 */
package SelneNor;

class DesCipher extends BlockCipherMode {

    private int[] subkeys = new int[32];

    DesCipher(byte[] key, byte[] iv, int mode, int paddingType) {
        super( iv, 8, 8, mode, paddingType);
        
        DesEngine.expandKey(key, 0, subkeys);

        ready = true;
        done = true;
    }

    @Override
    protected void encryptBlock() throws Exception {
        // Only modes 4 and 3 encrypt; every other mode value decrypts.
        if ( mode != 4 &&
                mode != 3 ) {
            DesEngine.decrypt(inputBuffer, subkeys);
        } else {
            DesEngine.encrypt(inputBuffer, subkeys);
        }
    }
}
