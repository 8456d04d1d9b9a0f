package SelneNor;

/**
 * Block cipher with an 8-byte block whose key schedule comes from XteaKeys.
 */
class BlockCipherMode2 extends BlockCipher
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

        if((cipherMode == 4 || cipherMode == 3)) {
            k = XteaKeys.expandKey(key);
        } else {
            k = XteaKeys.expandKey(key);
        }
        moreBytesRequired = true;
        firstPass = true;
    }

    /**
     * Transforms the current data in <code>block</code>; modes 3 and 4 always
     * use the forward direction.
     *
     * @exception java.lang.Exception when the block cannot be processed
     */
    @Override
    protected void encryptBlock() throws Exception
    {
        if((cipherMode == 4 || cipherMode == 3)) {
            XteaKeys.encrypt(block, k);
        } else {
            XteaKeys.decrypt(block, k);
        }
    }
}
