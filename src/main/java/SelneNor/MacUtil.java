package SelneNor;

/**
 * Reads the code of a finished authenticator.
 */
final class MacUtil
{
  private MacUtil()
  {
  }

  static byte[] macBytes(Authenticator mac) throws OAuthException
  {
    byte[] hash = mac.getHash();
    if (hash == null)
      throw new OAuthException("The authentication code is not finished.");
    return hash;
  }
}
