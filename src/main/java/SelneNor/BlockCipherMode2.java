package SelneNor;

/**
 * Block cipher with an 8-byte inputBuffer whose key schedule comes from XteaKeys.
 */
class BlockCipherMode2 extends BlockCipherMode
{
    /** Expanded key. */
    private int [] k;

    /**
     * Creates a new <code>BlockCipherMode2</code> instance.
     *
     * @param key            the key
     * @param iv             passed on to the base cipher
     */
    BlockCipherMode2(byte[] key, byte[] iv, int randomNonce, int blockType)
    {
        super(iv, 8, 8, randomNonce, blockType);

        // Both branches expand the key the same way; the direction is chosen per block.
        if((mode == 4 || mode == 3)) {
            k = XteaKeys.expandKey(key);
        } else {
            k = XteaKeys.expandKey(key);
        }
        ready = true;
        done = true;
    }

    /**
     * Transforms the current data in <code>inputBuffer</code>; modes 3 and 4 always
     * use the forward direction.
     *
     * @exception java.lang.Exception when the inputBuffer cannot be processed
     */
    @Override
    protected void encryptBlock() throws Exception
    {
        // Modes 3 and 4 encrypt; every other mode decrypts.
        if((mode == 4 || mode == 3)) {
            XteaKeys.encrypt(inputBuffer, k);
        } else {
            XteaKeys.decrypt(inputBuffer, k);
        }
    }
}
