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
        this.rounds = rounds;
        ivEnabled = true;
        paddingEnabled = true;
    }

    //
    // Methods to support the BlockCipherMode parent class
    //
    @Override
    protected void encryptBlock() throws Exception
    {
        if (state == 4 || state == 3)
            CipherCore.encryptRounds(buffer, roundKeys, rounds);
        else
            CipherCore.decryptRounds(buffer, roundKeys, rounds);
    }

}
