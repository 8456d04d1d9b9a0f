package SelneNor;

/**
 * Decrypting transform of Blowfish: the encryption rounds with the P-array reversed (CFB and OFB
 * run the cipher forwards in both directions).
 */
class BlowfishDecryptor extends BlockCipherMode
{
  private final int[] forward = new int[18];
  private final int[] reversed = new int[18];
  private final int[] s0 = new int[256];
  private final int[] s1 = new int[256];
  private final int[] s2 = new int[256];
  private final int[] s3 = new int[256];

  BlowfishDecryptor(byte[] key, byte[] iv, int mode, int padding)
  {
    super(iv, 8, 8, mode, padding);
    CipherTables.expandKey(key, forward, s0, s1, s2, s3);
    for (int i = 0; i < 18; i++)
      reversed[i] = forward[17 - i];
    ready = true;
    done = true;
  }

  @Override
  protected void encryptBlock() throws Exception
  {
    CipherTables.process(inputBuffer, mode != 4 && mode != 3 ? reversed : forward, s0, s1, s2, s3);
  }
}
