package SelneNor;

class CipherEngine extends CipherEngineBase
{
    private int[] state = new int[4];
    private int rounds = 32;

    CipherEngine (byte[] key, byte[] iv, int numBlockBytes, int numRounds, int mode)
    {
        super (iv, 8, 8, numBlockBytes, numRounds);
        CipherCore.unpackKey (key, state);
        rounds = mode;
        keySet = true;
        ivSet = true;
    }

    @Override
    protected void processBlocks () throws Exception
    {
        CipherCore.process (blocks, state, rounds);
    }
}
