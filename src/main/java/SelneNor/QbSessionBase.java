package SelneNor;

/**
 * Base of the symmetric algorithms: the legal key and block sizes, the key, IV, cipher mode and
 * padding, and the factories of the encrypting and decrypting transforms.
 * Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS. Paddings: 1 none, 2 PKCS #7, 3 zeros, 4 ANSI X.923,
 * 5 ISO 10126.
 */
public abstract class QbSessionBase
{
  protected KeySizeRange[] keySizes;
  protected KeySizeRange[] ivSizes;
  /** Sizes in bits. */
  protected int blockBits;
  protected int ivBits;
  protected int keyBits;
  protected int mode = 1;
  protected int padding = 2;
  protected byte[] keyData;
  protected byte[] ivData;

  /** Sets a random key of the current key size. */
  public void generateKey() throws OAuthException
  {
    setKey(RandomSource.randomBytes(keyBits / 8));
  }

  /** Sets a random IV of the block size. */
  public void generateIv() throws OAuthException
  {
    setIv(RandomSource.randomBytes(blockBits / 8));
  }

  public abstract CipherStream createEncryptor(byte[] key, byte[] iv) throws OAuthException;

  public abstract CipherStream createDecryptor(byte[] key, byte[] iv) throws OAuthException;

  public CipherStream createStream(byte[] key, byte[] iv) throws OAuthException { return createEncryptor(key, iv); }

  public byte[] getKey() throws OAuthException
  {
    if (keyData == null)
      generateKey();
    return keyData.clone();
  }

  public void setKey(byte[] key) throws OAuthException
  {
    if (!KeySizeRange.isLegal(keySizes, key.length * 8))
      RandomSource.initialize(keySizes);
    keyData = key.clone();
    keyBits = key.length * 8;
  }

  public byte[] getIv() throws OAuthException
  {
    if (ivData == null)
      generateIv();
    return ivData.clone();
  }

  public void setIv(byte[] iv) throws OAuthException
  {
    if (iv.length * 8 != blockBits)
      throw new OAuthException("Specified initialization vector (IV) does not match the block size for this algorithm.");
    ivData = iv.clone();
  }

  public int getMode()
  {
    return mode;
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  public int getPadding()
  {
    return padding;
  }

  public void setPadding(int padding)
  {
    this.padding = padding;
  }
}
