package SelneNor;

/**
 * Decrypting transform of IDEA: the inverted subkeys, or the encrypting ones in modes 3 and 4.
 */
class BlockDecryptor extends BlockCipherMode
{
  private final short[] subkeys = new short[52];

  BlockDecryptor(byte[] key, byte[] iv, int mode, int padding)
  {
    super(iv, 8, 8, mode, padding);
    if (this.mode == 4 || this.mode == 3)
      IdeaCipher.expandKey(key, subkeys);
    else
      IdeaCipher.deriveDecryptKey(key, subkeys);
    ready = true;
    done = true;
  }

  @Override
  protected void encryptBlock() throws Exception
  {
    IdeaCipher.cipherBlock(inputBuffer, subkeys);
  }
}
