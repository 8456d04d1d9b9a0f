package SelneNor;

import java.util.Date;

/**
 * The fields of a certificate found in a store: its encoding, names, validity, public key,
 * signature, key usage bits and fingerprints.
 */
class CertificateResult
{
  private byte[] encoded;
  private String issuer;
  private String serialNumber;
  private String subject;
  private Date notBefore;
  private Date notAfter;
  private String alias;
  private byte[] publicKey;
  private byte[] signature;
  private String signatureAlgorithm;
  private String name;
  private byte[] md5;
  private byte[] sha1;
  private byte[] sha256;
  private int keyUsage;
  private int keyIndex = -1;

  /** A copy of the result. */
  public CertificateResult snapshot()
  {
    CertificateResult r = new CertificateResult();
    r.encoded = encoded;
    r.issuer = issuer;
    r.serialNumber = serialNumber;
    r.subject = subject;
    r.notBefore = notBefore;
    r.notAfter = notAfter;
    r.alias = alias;
    r.publicKey = publicKey;
    r.signature = signature;
    r.signatureAlgorithm = signatureAlgorithm;
    r.name = name;
    r.md5 = md5;
    r.sha1 = sha1;
    r.sha256 = sha256;
    r.keyUsage = keyUsage;
    r.keyIndex = keyIndex;
    return r;
  }

  public byte[] getEncoded() { return encoded; }
  public void setEncoded(byte[] value) { encoded = value; }
  public String getIssuer() { return issuer; }
  public void setIssuer(String value) { issuer = value; }
  public String getSerialNumber() { return serialNumber; }
  public void setSerialNumber(String value) { serialNumber = value; }
  public String getSubject() { return subject; }
  public void setSubject(String value) { subject = value; }
  public Date getNotBefore() { return notBefore; }
  public void setNotBefore(Date value) { notBefore = value; }
  public Date getNotAfter() { return notAfter; }
  public void setNotAfter(Date value) { notAfter = value; }
  public String getAlias() { return alias; }
  public void setAlias(String value) { alias = value; }
  public byte[] getPublicKey() { return publicKey; }
  public void setPublicKey(byte[] value) { publicKey = value; }
  public byte[] getSignature() { return signature; }
  public void setSignature(byte[] value) { signature = value; }
  public String getSignatureAlgorithm() { return signatureAlgorithm; }
  public void setSignatureAlgorithm(String value) { signatureAlgorithm = value; }
  public String getName() { return name; }
  public void setName(String value) { name = value; }
  public byte[] getMd5() { return md5; }
  public void setMd5(byte[] value) { md5 = value; }
  public byte[] getSha1() { return sha1; }
  public void setSha1(byte[] value) { sha1 = value; }
  public byte[] getSha256() { return sha256; }
  public void setSha256(byte[] value) { sha256 = value; }
  /** Key usage bits: bit i set for the i-th KeyUsage flag of RFC 5280 (0 digitalSignature). */
  public int getKeyUsage() { return keyUsage; }
  public void setKeyUsage(int value) { keyUsage = value; }
  public int getKeyIndex() { return keyIndex; }
  public void setKeyIndex(int value) { keyIndex = value; }
}
