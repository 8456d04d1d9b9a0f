package SelneNor;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * An asymmetric key of a signature algorithm: the public key and, unless only the public part
 * was taken, the private key (java.security keys). Signs and verifies with a java.security
 * signature scheme such as SHA256withRSA.
 */
public class CryptoKey
{
  private final PublicKey publicKey;
  private final PrivateKey privateKey;

  public CryptoKey(PublicKey publicKey, PrivateKey privateKey)
  {
    if (publicKey == null)
      throw new NullArgumentException("publicKey");
    this.publicKey = publicKey;
    this.privateKey = privateKey;
  }

  /** Generates a new key pair of the algorithm (RSA, DSA, ...) and size in bits. */
  public static CryptoKey generate(String algorithm, int bits) throws OAuthException
  {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
      generator.initialize(bits);
      KeyPair pair = generator.generateKeyPair();
      return new CryptoKey(pair.getPublic(), pair.getPrivate());
    } catch (GeneralSecurityException e) {
      throw new OAuthException("Could not generate " + algorithm + " key: " + e.getMessage());
    }
  }

  public PublicKey getPublicKey()
  {
    return publicKey;
  }

  public PrivateKey getPrivateKey()
  {
    return privateKey;
  }

  public String getAlgorithm()
  {
    return publicKey.getAlgorithm();
  }

  /** The key with its public part only. */
  public CryptoKey publicPart()
  {
    return privateKey == null ? this : new CryptoKey(publicKey, null);
  }

  public byte[] sign(String scheme, byte[] data) throws OAuthException
  {
    if (data == null)
      throw new NullArgumentException("data");
    if (privateKey == null)
      throw new OAuthException("Cannot sign without a private key.");
    try {
      Signature signer = Signature.getInstance(scheme);
      signer.initSign(privateKey);
      signer.update(data);
      return signer.sign();
    } catch (GeneralSecurityException e) {
      throw new OAuthException("Signing failed: " + e.getMessage());
    }
  }

  /** Whether the signature of the data is valid; a malformed signature is not. */
  public boolean verify(String scheme, byte[] data, byte[] signature) throws OAuthException
  {
    if (data == null)
      throw new NullArgumentException("data");
    if (signature == null)
      throw new NullArgumentException("signature");
    try {
      Signature verifier = Signature.getInstance(scheme);
      verifier.initVerify(publicKey);
      verifier.update(data);
      return verifier.verify(signature);
    } catch (SignatureException e) {
      return false;
    } catch (GeneralSecurityException e) {
      throw new OAuthException("Verification failed: " + e.getMessage());
    }
  }
}
