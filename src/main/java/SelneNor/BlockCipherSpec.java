/*
 * Configures a block cipher with a single 128-bit key size, a single 64-bit IV size and 64-bit
 * blocks, and builds encrypting and decrypting streams from a key, an IV and its mode and padding
 * settings. Generated keys are keyBits / 8 = 16 random bytes, and generated IVs are ivBits / 8 =
 * 8.
 */
package SelneNor;

public class BlockCipherSpec extends QbSessionBase {
  public BlockCipherSpec() {
    super();
    keySizes = new KeySizeRange[] {
        new KeySizeRange(128, 128, 0)};
    ivSizes = new KeySizeRange[] {
        new KeySizeRange(64, 64, 0)};
    blockBits = 64;
    ivBits = 64;
    keyBits = 128;

    mode = 1;
    padding = 1;
  }

  @Override
  public CipherStream createEncryptor(byte[] key, byte[] iv) throws
      OAuthException {
    return new BlockEncryptor(key, iv, mode, padding);
  }

  @Override
  public CipherStream createDecryptor(byte[] key, byte[] iv) throws
      OAuthException {
    return new BlockDecryptor(key, iv, mode, padding);
  }

  @Override
  public void generateKey() throws OAuthException {
    setKey(RandomSource.randomBytes(keyBits / 8));
  }

  @Override
  public void generateIv() throws OAuthException {
    setIv(RandomSource.randomBytes(ivBits / 8));
  }

  @Override
  public void setKey(byte[] key) throws OAuthException {
    super.setKey(key);
  }
}
