package SelneNor;

/**
 * DES (FIPS 46-3) as a symmetric algorithm: 64-bit key and block. Encryption runs the Triple DES
 * transform with the key repeated (EDE with three equal keys is single DES); decryption runs
 * DesCipher.
 */
public class DesAlgorithm extends QbSessionBase
{
  public DesAlgorithm()
  {
    keySizes = new KeySizeRange[] {new KeySizeRange(64, 64, 0)};
    ivSizes = new KeySizeRange[] {new KeySizeRange(64, 64, 0)};
    blockBits = 64;
    ivBits = 64;
    keyBits = 64;
  }

  @Override
  public CipherStream createEncryptor(byte[] key, byte[] iv) throws OAuthException
  {
    byte[] ede = new byte[24];
    for (int i = 0; i < 3; i++)
      System.arraycopy(key, 0, ede, 8 * i, 8);
    return new TripleDesEncryptor(ede, iv, mode, padding);
  }

  @Override
  public CipherStream createDecryptor(byte[] key, byte[] iv) throws OAuthException
  {
    return new DesCipher(key, iv, mode, padding);
  }
}
