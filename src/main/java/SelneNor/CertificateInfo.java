package SelneNor;

/**
 * An X.509 certificate (a SEQUENCE), kept whole.
 */
class CertificateInfo extends BaseMessage {

    public CertificateInfo() {
        tag = 0x30;
    }
}
