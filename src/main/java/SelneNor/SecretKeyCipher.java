/*
 * Runs a block cipher whose 40-entry and 1024-entry tables are filled once from the key and then
 * reused by processBlock for each buffered block.
 */
package SelneNor;

class SecretKeyCipher extends CipherEngineBase
{
    private int subKeys[];
    private int sBox[];

    SecretKeyCipher(byte key[], byte iv[], int i, int j)
    {
        super(iv, 16, 16, i, j);
        subKeys = new int[40];
        sBox = new int[1024];
        BlockCipherCore.expandKey(key, subKeys, sBox);
        ready = true;
        done = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        BlockCipherCore.processBlock(inputBuffer, subKeys, sBox);
    }
}
