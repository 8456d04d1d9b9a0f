package SelneNor;

/**
 * Decrypting transform of Twofish (CFB and OFB run the cipher forwards in both directions).
 */
class TwofishDecryptor extends BlockCipherMode
{
  private final int[] keys;

  TwofishDecryptor(byte[] key, byte[] iv, int mode, int padding)
  {
    super(iv, 16, 16, mode, padding);
    keys = TwofishCipher.expandKey(key);
    ready = true;
    done = true;
  }

  @Override
  protected void encryptBlock() throws Exception
  {
    if (mode != 4 && mode != 3)
      TwofishCipher.decrypt(inputBuffer, keys);
    else
      TwofishCipher.encrypt(inputBuffer, keys);
  }
}
