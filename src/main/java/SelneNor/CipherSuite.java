package SelneNor;

public class CipherSuite extends AbstractQbQuery   {

  public CipherSuite() {
    ivSizes = new KeySizeRange[] {
        new KeySizeRange(128, 128, 0)
    };
    keySizes = new KeySizeRange[] {
        new KeySizeRange(64, 2147483647 - 32, 32)
    };
    blockSize = 64;
    keySize = 64;
    ivSize = 128;
    cipherMode = 1;
    paddingMode = 1;
  }

  @Override
  public void initIv() throws OAuthException {
    setIv(RandomSource.nextBytes(ivSize / 8));
  }

  @Override
  public void initKey() throws OAuthException {
    setKey(RandomSource.nextBytes(keySize / 8));
  }

  @Override
  public CipherEngine2 createEncryptor(byte[] key, byte[] iv) throws OAuthException {
    return new CipherStream2(key, iv, cipherMode, paddingMode);
  }

  @Override
  public CipherEngine2 createDecryptor(byte[] key, byte[] iv) throws OAuthException {
    return new CipherDecryptor(key, iv, cipherMode, paddingMode);
  }

}
