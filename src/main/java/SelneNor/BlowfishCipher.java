package SelneNor;

/**
 * Blowfish (Schneier, 1993) as a symmetric algorithm: keys of 40 to 448 bits, 64-bit block.
 */
public class BlowfishCipher extends QbSessionBase
{
  public BlowfishCipher()
  {
    keySizes = new KeySizeRange[] {new KeySizeRange(40, 448, 8)};
    ivSizes = new KeySizeRange[] {new KeySizeRange(64, 64, 0)};
    blockBits = 64;
    ivBits = 64;
    keyBits = 128;
  }

  @Override
  public CipherStream createEncryptor(byte[] key, byte[] iv) throws OAuthException
  {
    return new TableDrivenBlockCipher(key, iv, mode, padding);
  }

  @Override
  public CipherStream createDecryptor(byte[] key, byte[] iv) throws OAuthException
  {
    return new BlowfishDecryptor(key, iv, mode, padding);
  }
}
