package SelneNor;

/**
 * The [0] IMPLICIT ExtendedCertificate choice of an ExtendedCertificateOrCertificate, kept whole.
 */
class ExtendedCertificate extends BaseSequenceParser {

    public ExtendedCertificate() {
        tag = 0xA0;
    }
}
