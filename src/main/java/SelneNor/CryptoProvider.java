package SelneNor;

import java.util.List;

/**
 * A source of cryptographic algorithm instances by name: asymmetric, hash, keyed hash, random
 * number generator and symmetric algorithms. The default is DefaultCryptoProvider; the
 * CryptoProvider config setting replaces it with a provider object or a provider class name.
 */
public abstract class CryptoProvider
{
  private static CryptoProvider defaultProvider = null;
  private static boolean fipsCompliant = false;

  public abstract String getName();

  public abstract List getAsymmetricAlgorithms() throws OAuthException;

  public abstract List getHashAlgorithms() throws OAuthException;

  public abstract List getKeyedHashAlgorithms() throws OAuthException;

  public abstract List getRandomNumberGenerators() throws OAuthException;

  public abstract List getSymmetricAlgorithms() throws OAuthException;

  public abstract AsymmetricAlgorithm getAsymmetricAlgorithm(String name) throws OAuthException;

  public abstract Digest getHashAlgorithm(String name) throws OAuthException;

  public abstract KeyedHashAlgorithmBase getKeyedHashAlgorithm(String name) throws OAuthException;

  public abstract RandomNumberGenerator getRandomNumberGenerator(String name) throws OAuthException;

  public abstract QbSessionBase getSymmetricAlgorithm(String name) throws OAuthException;

  /** The hash algorithm used inside TLS; by default the provider's hash of that name. */
  public Digest createHash(String name) throws OAuthException
  {
    return getHashAlgorithm(name);
  }

  /** Creates an instance of a provider class by its public no-argument constructor. */
  protected static Object createInstance(Class type) throws Exception
  {
    return type.getConstructor().newInstance();
  }

  protected static Object instantiate(Class type) throws Exception
  {
    return createInstance(type);
  }

  public static synchronized CryptoProvider getDefault()
  {
    if (defaultProvider == null)
      defaultProvider = new DefaultCryptoProvider();
    return defaultProvider;
  }

  /**
   * Sets the provider: a CryptoProvider, or the name of a provider class whose methods are called
   * by reflection; null or an empty name restores the default provider.
   */
  public static synchronized void setDefault(Object provider)
  {
    if (provider instanceof CryptoProvider) {
      defaultProvider = (CryptoProvider) provider;
      return;
    }
    String name = provider == null ? "" : provider.toString().trim();
    if (name.length() == 0) {
      defaultProvider = null;
      return;
    }
    try {
      defaultProvider = new CryptoProviderWrapper(name);
    } catch (Exception e) {
      throw new EncodingException(202, "Could not load crypto provider \"" + name + "\": " + EncodingException.describe(e));
    }
  }

  public static synchronized boolean isFipsCompliant()
  {
    return fipsCompliant;
  }

  /** Records the UseFIPSCompliantAPI setting. */
  public static synchronized void setFipsCompliant(boolean value)
  {
    fipsCompliant = value;
  }
}
