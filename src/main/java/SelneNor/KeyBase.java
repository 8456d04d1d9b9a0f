package SelneNor;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;

/**
 * A decoded asymmetric key: the java.security public and private keys built from its numbers.
 * Key types: 1 RSA, 2 DSA, 3 EC.
 */
abstract class KeyBase
{
  protected int keyType = 0;
  protected PublicKey publicKey = null;
  protected PrivateKey privateKey = null;

  /** The size of the key in bits. */
  public abstract int getKeySize();

  public int getKeyType()
  {
    return keyType;
  }

  public PublicKey getPublicKey()
  {
    return publicKey;
  }

  public PrivateKey getPrivateKey()
  {
    return privateKey;
  }

  /** The key factory of the algorithm, from the named security provider when one is installed. */
  protected static KeyFactory getKeyFactory(String algorithm, String provider) throws Exception
  {
    if (provider != null && provider.length() > 0 && Security.getProvider(provider) != null)
      return KeyFactory.getInstance(algorithm, provider);
    return KeyFactory.getInstance(algorithm);
  }
}
