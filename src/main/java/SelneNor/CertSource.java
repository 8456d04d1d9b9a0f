package SelneNor;

/**
 * A source of certificates: loaded from data (or, with encoding 11, from the file the data
 * names), then searched by alias.
 */
interface CertSource
{
  void load(int encoding, byte[] data, String passphrase);

  /** The certificate matching the alias ("*" for any), or the one whose encoding equals the hint. */
  CertificateResult findCertificate(String alias, byte[] hint);
}
