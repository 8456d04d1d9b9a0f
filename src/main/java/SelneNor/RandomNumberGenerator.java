package SelneNor;

/**
 * A generator of cryptographically strong random bytes.
 */
public abstract class RandomNumberGenerator
{
  /** Fills the array with random bytes. */
  public abstract void fillBytes(byte[] bytes);
}
