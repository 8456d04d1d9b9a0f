/*
 * Configures a cipher with 128-bit keys and 64-bit blocks and IVs, fills keys and IVs from
 * RandomSource, and passes them with mode and padding to separate encryptor and decryptor classes.
 */
package SelneNor;

public class CipherSuite extends AbstractQbQuery   {

  public CipherSuite() {
    keySizes = new KeySizeRange[] {
        new KeySizeRange(128, 128, 0)
    };
    ivSizes = new KeySizeRange[] {
        new KeySizeRange(64, 2147483647 - 32, 32)
    };
    blockBits = 64;
    ivBits = 64;
    keyBits = 128;
    mode = 1;
    padding = 1;
  }

  @Override
  public void generateIv() throws OAuthException {
    // 64 bits divided by 8 gives an 8-byte IV; the key below likewise gets 16 bytes.
    setIv(RandomSource.nextBytes(ivBits / 8));
  }

  @Override
  public void generateKey() throws OAuthException {
    setKey(RandomSource.nextBytes(keyBits / 8));
  }

  @Override
  public CipherStream createEncryptor(byte[] key, byte[] iv) throws OAuthException {
    return new KeyedBlockCipher3(key, iv, mode, padding);
  }

  @Override
  public CipherStream createDecryptor(byte[] key, byte[] iv) throws OAuthException {
    return new CipherStream2(key, iv, mode, padding);
  }

}
