package SelneNor;

import java.security.interfaces.RSAPublicKey;

/**
 * The RSA signature algorithm over java.security: PKCS #1 v1.5 signatures with SHA-256; a key pair
 * of the current size is generated when none was set.
 */
public class RsaAlgorithm extends SignatureAlgorithm
{
  private CryptoKey key = null;

  public RsaAlgorithm()
  {
    parameters = new KeySizeRange[] {new KeySizeRange(384, 16384, 8)};
    keySize = 2048;
  }

  @Override
  public String getAlgorithm()
  {
    return "SHA256withRSA";
  }

  @Override
  public String getEncoding()
  {
    return "RSA-PKCS1-KeyEx";
  }

  @Override
  public byte[] sign(byte[] data) throws OAuthException
  {
    return getKey(false).sign(getAlgorithm(), data);
  }

  @Override
  public boolean verify(byte[] data, byte[] signature) throws OAuthException
  {
    return getKey(true).verify(getAlgorithm(), data, signature);
  }

  @Override
  public void setKey(CryptoKey key) throws OAuthException
  {
    if (!(key.getPublicKey() instanceof RSAPublicKey))
      throw new OAuthException("The key is not an RSA key.");
    this.key = key;
    keySize = ((RSAPublicKey) key.getPublicKey()).getModulus().bitLength();
  }

  @Override
  public CryptoKey getKey(boolean pubPart) throws OAuthException
  {
    if (key == null)
      key = CryptoKey.generate("RSA", keySize);
    return pubPart ? key.publicPart() : key;
  }
}
