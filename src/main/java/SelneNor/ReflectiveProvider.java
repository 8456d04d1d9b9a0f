/*
 * Loads a crypto provider class by name and forwards each list and factory call, by reflection, to
 * the public method of the same name on that instance. invokeMethod finds the method from the
 * arguments' runtime classes and turns any failure into an OAuthException. invokeFactory passes a
 * single name string and reports which kind of object could not be created. getName returns the
 * class name given to the constructor.
 */
package SelneNor;

import java.lang.reflect.Method;
import java.util.List;

class ReflectiveProvider extends CryptoProvider
{
  private String providerClassName = "";
  private Object provider = null;

  private static Object invokeMethod(Object obj, String method, Object[] params) throws OAuthException
  {
    try
    {
      // Parameter types are the arguments' runtime classes, so a String argument matches only a
      // method declared with a String parameter. A null argument throws inside this try and is
      // reported as a missing method.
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
      // Any exception in the lookup or the call, including one thrown by the invoked method
      // itself, ends up as this same message.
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
      // invokeMethod's own OAuthException is caught here too and rewrapped, so callers see this
      // message followed by EncodingException.describe's text for the inner error.
      throw new OAuthException("Could not create instance of " + method_display_name + " " + "\"" + name + "\"" + ": " + EncodingException.describe(e));
    }
  }

  public ReflectiveProvider(String providerClassName) throws Exception
  {
    // Class.forName throws for an unknown name, so construction fails instead of producing a
    // provider without an instance.
    Class providerClass = Class.forName(providerClassName);
    provider = instantiate(providerClass);
    this.providerClassName = providerClassName;
  }

  public String getName()
  {
    return providerClassName;
  }

  public List getAsymmetricAlgorithms() throws OAuthException {
    // Passing null params makes invokeMethod look up a no-argument method.
    return (List)invokeMethod(provider, "getAsymmetricAlgorithms", null);
  }

  public List getHashAlgorithms() throws OAuthException {
    return (List)invokeMethod(provider, "getHashAlgorithms", null);
  }

  public List getKeyedHashAlgorithms() throws OAuthException {
    return (List)invokeMethod(provider, "getKeyedHashAlgorithms", null);
  }

  public List getRandomNumberGenerators() throws OAuthException {
    return (List)invokeMethod(provider, "getRandomNumberGenerators", null);
  }

  public List getSymmetricAlgorithms() throws OAuthException {
    return (List)invokeMethod(provider, "getSymmetricAlgorithms", null);
  }

  public AsymmetricAlgorithm getAsymmetricAlgorithm(String asymmetricAlgorithm) throws OAuthException {
    return 
      (AsymmetricAlgorithm)invokeFactory(provider, "getAsymmetricAlgorithm", asymmetricAlgorithm, "symmetric algorithm");
  }

  public Digest getHashAlgorithm(String hashAlgorithm) throws OAuthException {
    return 
      (Digest)invokeFactory(provider, "getHashAlgorithm", hashAlgorithm, "hash algorithm");
  }

  public Digest createHash(String hashAlgorithm) throws OAuthException {
    // If this lookup fails, the same provider method is called once more through getHashAlgorithm,
    // and that call's error message names a hash algorithm.
    try {
      return 
        (Digest)invokeFactory(provider, "getHashAlgorithm", hashAlgorithm, "tls hash algorithm");
    }
    catch (OAuthException e) {
    }
    return 
      getHashAlgorithm(hashAlgorithm);
  }

  public BinaryPayload getKeyedHashAlgorithm(String keyedHashAlgorithm) throws OAuthException {
    return 
      (BinaryPayload)invokeFactory(provider, "getKeyedHashAlgorithm", keyedHashAlgorithm, "keyed hash algorithm");
  }

  public RandomNumberGenerator getRandomNumberGenerator(String randomGenerator) throws OAuthException {
    return 
      (RandomNumberGenerator)invokeFactory(provider, "getRandomNumberGenerator", randomGenerator, "random number generator");
  }

  public QbSessionBase getSymmetricAlgorithm(String symmetricAlgorithm) throws OAuthException {
    return 
      (QbSessionBase)invokeFactory(provider, "getSymmetricAlgorithm", symmetricAlgorithm, "symmetric algorithm");
  }
}
