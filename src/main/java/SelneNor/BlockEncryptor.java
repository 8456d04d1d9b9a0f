package SelneNor;

/**
 * Encrypting transform of IDEA.
 */
class BlockEncryptor extends CipherEngineBase
{
  private final short[] subkeys = new short[52];

  BlockEncryptor(byte[] key, byte[] iv, int mode, int padding)
  {
    super(iv, 8, 8, mode, padding);
    IdeaCipher.expandKey(key, subkeys);
    ready = true;
    done = true;
  }

  @Override
  protected void processBlock() throws Exception
  {
    IdeaCipher.cipherBlock(inputBuffer, subkeys);
  }
}
