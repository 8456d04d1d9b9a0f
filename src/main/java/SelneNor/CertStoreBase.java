package SelneNor;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Base of the certificate stores: the entries (CertEntry) and the last selection, and the fields
 * of a certificate read through java.security's X.509 parser.
 */
abstract class CertStoreBase
{
  protected List entries = new Vector();
  protected String selectedName = "";
  protected CertificateResult selectedResult = null;

  public abstract void load(int encoding, byte[] data, String passphrase);

  public abstract CertificateResult findCertificate(String alias, byte[] hint);

  /** The DER encoding of the certificate. */
  protected byte[] encodeCertificate(CertificateHolder certificate)
  {
    ByteWriter out = new ByteWriter();
    certificate.encode(out);
    return out.toByteArray();
  }

  protected X509Certificate parse(CertificateHolder certificate)
  {
    try {
      return (X509Certificate) CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(encodeCertificate(certificate)));
    } catch (Exception e) {
      throw new EncodingException(271, "Invalid certificate: " + EncodingException.describe(e));
    }
  }

  /** The common name of the subject, or the whole subject when it has none. */
  protected String extractName(CertificateHolder certificate)
  {
    String subject = extractSubject(certificate);
    for (String part : subject.split(",\\s*"))
      if (part.regionMatches(true, 0, "CN=", 0, 3))
        return part.substring(3);
    return subject;
  }

  protected String extractSubject(CertificateHolder certificate)
  {
    return parse(certificate).getSubjectX500Principal().toString();
  }

  protected String extractIssuer(CertificateHolder certificate)
  {
    return parse(certificate).getIssuerX500Principal().toString();
  }

  /** The serial number in hexadecimal. */
  protected String extractSerial(CertificateHolder certificate)
  {
    return parse(certificate).getSerialNumber().toString(16).toUpperCase();
  }

  protected Date extractNotBefore(CertificateHolder certificate)
  {
    return parse(certificate).getNotBefore();
  }

  protected Date extractNotAfter(CertificateHolder certificate)
  {
    return parse(certificate).getNotAfter();
  }

  /** The SubjectPublicKeyInfo encoding of the public key. */
  protected byte[] extractPublicKey(CertificateHolder certificate)
  {
    return parse(certificate).getPublicKey().getEncoded();
  }

  protected byte[] extractSignature(CertificateHolder certificate)
  {
    return parse(certificate).getSignature();
  }

  protected String extractSignatureAlgorithm(CertificateHolder certificate)
  {
    return parse(certificate).getSigAlgName();
  }

  /** The KeyUsage flags as bits (bit 0 digitalSignature ... bit 8 decipherOnly); 0 when absent. */
  protected int extractKeyUsage(CertificateHolder certificate)
  {
    boolean[] usage = parse(certificate).getKeyUsage();
    int bits = 0;
    if (usage != null)
      for (int i = 0; i < usage.length && i < 31; i++)
        if (usage[i])
          bits |= 1 << i;
    return bits;
  }
}
