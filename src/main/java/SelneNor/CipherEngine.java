/*
 * Unpacks the key into a four-int state and, for each block, runs CipherCore over the input buffer
 * with that state and a round count taken from the mode argument.
 */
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
        ready = true;
        done = true;
    }

    @Override
    protected void processBlock () throws Exception
    {
        CipherCore.process (inputBuffer, state, rounds);
    }
}
