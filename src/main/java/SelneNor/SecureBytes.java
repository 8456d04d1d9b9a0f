package SelneNor;

import java.security.SecureRandom;

/**
 * Fills byte arrays with random bytes from a <code>SecureRandom</code> instance.
 */
public class SecureBytes extends RandomNumberGenerator
{
  private SecureRandom random = null;
  
  /**
   * Constructor.
   */
  public SecureBytes()
  {
    random = new SecureRandom();
  }
  
  @Override
  public void fillBytes(byte[] bytes)
  {
    // Fills the whole array in place. A zero-length array is left unchanged.
    random.nextBytes(bytes);
  }
}
