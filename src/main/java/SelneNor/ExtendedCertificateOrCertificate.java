/*
 * Holds one of two alternatives, a CertificateInfo or an ExtendedCertificateInfo, and encodes or
 * decodes whichever one is present. On reading, the next tag decides: 0xa0 selects the extended
 * form and 0x30 the plain certificate.
 */
package SelneNor;

class ExtendedCertificateOrCertificate extends BaseMessage {
  public static final int CHOICE_ERROR_CODE = 226;

  CertificateInfo certificate = null;

  ExtendedCertificateInfo extendedCertificate = null;

  public ExtendedCertificateOrCertificate() {
  }

  @Override
  public void writeTo(DataStream stream) throws EncodingException {
    // Writing with neither alternative set fails with code 226. If both are set, only the
    // certificate is written.
    if (certificate == null && extendedCertificate == null)
      throw new EncodingException(CHOICE_ERROR_CODE,
          "None of the choices were specified in ExtendedCertificateOrCertificate.");

    if (certificate != null)
      certificate.writeTo(stream);
    else if (extendedCertificate != null)
      extendedCertificate.writeTo(stream);
  }

  @Override
  public void readFrom(DataStream stream) throws EncodingException {
    // Both fields are cleared first so a reused object never keeps an alternative from an earlier
    // read. An unrecognized tag fails with code 222.
    certificate = null;
    extendedCertificate = null;

    if (stream.peekTag() == 0xa0) {
      extendedCertificate = new ExtendedCertificateInfo();
      extendedCertificate.readFrom(stream);
    }
    else if (stream.peekTag() == 0x30) {
      certificate = new CertificateInfo();
      certificate.readFrom(stream);
    }
    else
      throw new EncodingException(222,
          "Unrecognized ASN type found in ExtendedCertificateOrCertificate.");
  }
}
