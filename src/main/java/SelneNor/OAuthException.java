package SelneNor;

/**
 * The checked error of the cryptographic providers, algorithms and digests (an algorithm that
 * is not supported, parameters not set, a wrong padding, ...).
 */
public class OAuthException extends Exception {
  public OAuthException(String message) {
    super(message);
  }
}
