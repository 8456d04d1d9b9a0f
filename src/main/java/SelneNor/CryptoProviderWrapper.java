/*
 * Exposes a class loaded by name as a CryptoProvider by forwarding each call, through reflection,
 * to a public method of the same name on an instance of that class. The constructor loads the
 * class and builds the instance with createInstance. The list queries call invokeMethod with no
 * arguments. Algorithm lookups go through createAlgorithm, which passes the name and rewraps any
 * failure with the kind of algorithm. Every result is cast to the declared return type, so the
 * target's methods must return compatible objects.
 */
package SelneNor;

import java.lang.reflect.Method;
import java.util.List;

class CryptoProviderWrapper extends CryptoProvider
{
	private String providerName = "";
	private Object provider = null;
	 
	/**
	 * Upper-cases only the first character, so "hash" becomes "Hash"; an empty string makes
	 * charAt(0) throw.
	 */
	private static String capitalize(String p_str)
	{
		char firstChar = p_str.charAt(0);
		if (!Character.isUpperCase(firstChar)) firstChar = Character.toUpperCase(firstChar);
		return firstChar + p_str.substring(1);
	}
	
	// Calls the named public method on the container by reflection, matching parameter types by the arguments' runtime classes.
	private static Object invokeMethod(Object p_container, String p_methodName, Object[] p_params) throws OAuthException
	{
		try
		{
				// With no arguments, an empty type array makes getMethod select the no-argument
				// overload.
				Class[] paramClass = new Class[0];
			if (p_params != null)
			{
				paramClass = new Class[p_params.length];
				// getMethod needs exact parameter types, so each argument's runtime class must
				// match the declared type. A method declared with a supertype or primitive is not
				// found, and a null element throws; both failures land in the catch below.
				for (int i = 0; i < p_params.length; i++)
				{ paramClass[i] = p_params[i].getClass(); }
			}
			Method m = p_container.getClass().getMethod(p_methodName, paramClass);
			return m.invoke(p_container, p_params);
		}
		catch (Exception ex)
		{
			// Every exception raised here gets this same message, including a missing method, an
			// access failure or an exception thrown by the invoked method itself.
			throw new OAuthException("Could not call method \"" + p_methodName + "\": method does not exist.");
		}
	}
	
	private static Object createAlgorithm(Object p_container, String p_methodName, String p_algorithmName, String p_algorithmType) throws OAuthException
	{
		try
		{
			return invokeMethod(p_container, p_methodName, new Object[]{p_algorithmName});
		}
		catch (Exception ex)
		{
			// This rewraps the OAuthException from invokeMethod with the kind and name. For
			// example, the message begins: Could not create instance of hash algorithm "X".
			throw new OAuthException("Could not create instance of " + p_algorithmType + " \"" + p_algorithmName + "\": " + EncodingException.describe(ex));
		}
	}
	
	public CryptoProviderWrapper(String p_providerName) throws Exception
	{
		// Class.forName throws if the name is unknown. The fields are assigned only after the
		// instance is built.
		Class providerClass = Class.forName(p_providerName);
		provider = createInstance(providerClass);
		providerName = p_providerName;
	}

	@Override
	public String getName()
	{
		return providerName;
	}

	@Override
	public List getAsymmetricAlgorithms() throws OAuthException
	{
		return (List)invokeMethod(provider, "getAsymmetricAlgorithms", null);
	}

	@Override
	public List getHashAlgorithms() throws OAuthException
	{
		return (List)invokeMethod(provider, "getHashAlgorithms", null);
	}

	@Override
	public List getKeyedHashAlgorithms() throws OAuthException
	{
		return (List)invokeMethod(provider, "getKeyedHashAlgorithms", null);
	}

	@Override
	public List getRandomNumberGenerators() throws OAuthException
	{
		return (List)invokeMethod(provider, "getRandomNumberGenerators", null);
	}

	@Override
	public List getSymmetricAlgorithms() throws OAuthException
	{
		return (List)invokeMethod(provider, "getSymmetricAlgorithms", null);
	}

	@Override
	public AsymmetricAlgorithm getAsymmetricAlgorithm(String p_algorithmName) throws OAuthException
	{
		// The cast is outside createAlgorithm's try, so a result of another type throws
		// ClassCastException, not OAuthException.
		return (AsymmetricAlgorithm)createAlgorithm(provider, "getAsymmetricAlgorithm", p_algorithmName, "asymmetric algorithm");
	}

	@Override
	public Digest getHashAlgorithm(String p_algorithmName) throws OAuthException
	{
		return (Digest)createAlgorithm(provider, "getHashAlgorithm", p_algorithmName, "hash algorithm");
	}

	@Override
	public KeyedHashAlgorithmBase getKeyedHashAlgorithm(String p_algorithmName) throws OAuthException
	{
		return (KeyedHashAlgorithmBase)createAlgorithm(provider, "getKeyedHashAlgorithm", p_algorithmName, "keyed hash algorithm");
	}

	@Override
	public RandomNumberGenerator getRandomNumberGenerator(String p_algorithmName) throws OAuthException
	{
		return (RandomNumberGenerator)createAlgorithm(provider, "getRandomNumberGenerator", p_algorithmName, "random number generator");
	}

	@Override
	public QbSessionBase getSymmetricAlgorithm(String p_algorithmName) throws OAuthException
	{
		return (QbSessionBase)createAlgorithm(provider, "getSymmetricAlgorithm", p_algorithmName, "symmetric algorithm");
	}
}
