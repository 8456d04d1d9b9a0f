package SelneNor;

/**
 * A certificate of a store, with its name and the index of its private key (-1 for none).
 */
class CertEntry
{
  public CertificateHolder certificate = null;
  public String name = "";
  public int keyIndex = -1;
}
