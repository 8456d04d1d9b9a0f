package SelneNor;

/**
 * Encrypting transform of Triple DES (EDE) with a 16-byte (two-key) or 24-byte key.
 */
class TripleDesEncryptor extends CipherEngineBase
{
  private final int[] key1 = new int[32];
  private final int[] key2 = new int[32];
  private int[] key3 = new int[32];

  TripleDesEncryptor(byte[] key, byte[] iv, int mode, int padding)
  {
    super(iv, 8, 8, mode, padding);
    DesEngine.expandKey(key, 0, key1);
    DesEngine.expandKey(key, 8, key2);
    if (key.length == 24)
      DesEngine.expandKey(key, 16, key3);
    else
      key3 = key1;
    ready = true;
    done = true;
  }

  @Override
  protected void processBlock() throws Exception
  {
    Block64Cipher.encryptBlock(inputBuffer, key1, key2, key3);
  }
}
