package SelneNor;

/**
 * Decrypting transform of XTEA.
 */
class XteaDecryptor extends BlockCipherMode
{
  private final int[] keyWords = new int[4];
  private final int rounds;
  private final int flags;

  XteaDecryptor(byte[] key, byte[] iv, int mode, int padding, int rounds, int flags)
  {
    super(iv, 8, 8, mode, padding);
    CipherPrimitives.bytesToWords(key, keyWords);
    this.rounds = rounds;
    this.flags = flags;
    ready = true;
    done = true;
  }

  @Override
  protected void encryptBlock() throws Exception
  {
    if (mode == 4 || mode == 3)
      CipherPrimitives.processBlock(inputBuffer, keyWords, rounds, flags);
    else
      CipherPrimitives.decryptBlock(inputBuffer, keyWords, rounds, flags);
  }
}
