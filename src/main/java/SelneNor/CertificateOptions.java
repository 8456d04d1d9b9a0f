package SelneNor;

/**
 * How the TLS layer reports certificates: with fullChain the whole chain the peer sent is
 * given (in PEM, one after the other), not only its first certificate.
 */
class CertificateOptions
{
  private boolean fullChain = false;

  public boolean isFullChain()
  {
    return fullChain;
  }

  public void setFullChain(boolean fullChain)
  {
    this.fullChain = fullChain;
  }
}
