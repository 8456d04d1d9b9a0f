package SelneNor;

/**
 * The DSA signature algorithm (FIPS 186) over java.security: signs data with SHA-1 (keys up to
 * 1024 bits) or SHA-256; a key pair of the current size is generated when none was set.
 */
public class DsaAlgorithm extends SignatureAlgorithm
{
  private CryptoKey key = null;

  public DsaAlgorithm()
  {
    parameters = new KeySizeRange[] {new KeySizeRange(512, 1024, 64), new KeySizeRange(2048, 3072, 1024)};
    keySize = 1024;
  }

  @Override
  public String getAlgorithm()
  {
    return keySize <= 1024 ? "SHA1withDSA" : "SHA256withDSA";
  }

  @Override
  public String getEncoding()
  {
    return "";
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
    if (!(key.getPublicKey() instanceof java.security.interfaces.DSAPublicKey))
      throw new OAuthException("The key is not a DSA key.");
    this.key = key;
    keySize = ((java.security.interfaces.DSAPublicKey) key.getPublicKey()).getParams().getP().bitLength();
  }

  @Override
  public CryptoKey getKey(boolean pubPart) throws OAuthException
  {
    if (key == null)
      key = CryptoKey.generate("DSA", keySize);
    return pubPart ? key.publicPart() : key;
  }
}
