package SelneNor;

/**
 * This class is a block cipher that expands its key into round keys on construction.
 */

class ExpandedKeyCipher extends BlockCipherMode
{
	// Expanded key.
    private int roundKeys[] = new int[4];

    // Number of rounds.
    private int rounds = 32;

    //
    // Constructors
    //
    ExpandedKeyCipher(byte key[], byte ivBytes[], int feedback, int feedbackUnit, int rounds)
    {
        super(ivBytes, 8, 8, feedback, feedbackUnit);
        CipherCore.expandKey(key, roundKeys);
        // The rounds argument replaces the default of 32.
        this.rounds = rounds;
        ready = true;
        done = true;
    }

    //
    // Methods to support the BlockCipherMode parent class
    //
    @Override
    protected void encryptBlock() throws Exception
    {
        // Modes 3 and 4 run the forward rounds; every other mode value runs the inverse rounds.
        if (mode == 4 || mode == 3)
            CipherCore.encryptRounds(inputBuffer, roundKeys, rounds);
        else
            CipherCore.decryptRounds(inputBuffer, roundKeys, rounds);
    }

}
