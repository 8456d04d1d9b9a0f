package SelneNor;

/**
 * Encrypting transform of Twofish.
 */
class TwofishEncryptor extends CipherEngineBase
{
  private final int[] keys;

  TwofishEncryptor(byte[] key, byte[] iv, int mode, int padding)
  {
    super(iv, 16, 16, mode, padding);
    keys = TwofishCipher.expandKey(key);
    ready = true;
    done = true;
  }

  @Override
  protected void processBlock() throws Exception
  {
    TwofishCipher.encrypt(inputBuffer, keys);
  }
}
