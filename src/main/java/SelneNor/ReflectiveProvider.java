package SelneNor;

import java.lang.reflect.Method;

class ReflectiveProvider extends CryptoProvider
{
  private String providerClassName = "";
  private Object provider = null;

  private static Object invokeMethod(Object obj, String method, Object[] params) throws OAuthException
  {
    try
    {
      Class[] paramArr = new Class[0];
      if (params != null)
      {
        paramArr = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
          paramArr[i] = params[i].getClass();
        }
      }

      Method mth = obj.getClass().getMethod(method, paramArr);
      return mth.invoke(obj, params);
    }
    catch (Exception e) {
      throw new OAuthException("Could not call method \"" + method + "\": " + "method does not exist.");
    }
  }

  private static Object invokeFactory(Object obj, String method, String name, String method_display_name) throws OAuthException
  {
    try
    {
      Object[] params = { name };
      return invokeMethod(obj, method, params);
    }
    catch (Exception e) {
      throw new OAuthException("Could not create instance of " + method_display_name + " " + "\"" + name + "\"" + ": " + EncodingException.describe(e));
    }
  }

  public ReflectiveProvider(String providerClassName) throws Exception
  {
    Class providerClass = Class.forName(providerClassName);
    provider = instantiate(providerClass);
    this.providerClassName = providerClassName;
  }

  public String getName()
  {
    return providerClassName;
  }

  public BoundedSlots asymmetricAlgorithm(String asymmetricAlgorithm) throws OAuthException {
    return 
      (BoundedSlots)invokeFactory(provider, "getAsymmetricAlgorithm", asymmetricAlgorithm, "symmetric algorithm");
  }

  public HashAlgorithm hashAlgorithm(String hashAlgorithm) throws OAuthException {
    return 
      (HashAlgorithm)invokeFactory(provider, "getHashAlgorithm", hashAlgorithm, "hash algorithm");
  }

  public HashAlgorithm tlsHashAlgorithm(String hashAlgorithm) throws OAuthException {
    try {
      return 
        (HashAlgorithm)invokeFactory(provider, "getHashAlgorithm", hashAlgorithm, "tls hash algorithm");
    }
    catch (OAuthException e) {
    }
    return 
      hashAlgorithm(hashAlgorithm);
  }

  public BinaryPayload keyedHashAlgorithm(String keyedHashAlgorithm) throws OAuthException {
    return 
      (BinaryPayload)invokeFactory(provider, "getKeyedHashAlgorithm", keyedHashAlgorithm, "keyed hash algorithm");
  }

  public RandomGenerator randomGenerator(String randomGenerator) throws OAuthException {
    return 
      (RandomGenerator)invokeFactory(provider, "getRandomNumberGenerator", randomGenerator, "random number generator");
  }

  public QbSessionBase symmetricAlgorithm(String symmetricAlgorithm) throws OAuthException {
    return 
      (QbSessionBase)invokeFactory(provider, "getSymmetricAlgorithm", symmetricAlgorithm, "symmetric algorithm");
  }
}
