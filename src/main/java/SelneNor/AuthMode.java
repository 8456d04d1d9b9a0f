package SelneNor;

/**
 * Inputs handed to Authenticator.finish.
 */
final class AuthMode
{
  /** No more data: the final call completes the code. */
  static final byte[] FINAL = new byte[0];

  private AuthMode()
  {
  }
}
