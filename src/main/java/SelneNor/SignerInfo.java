package SelneNor;

/**
 * A SignerInfo: SEQUENCE { version, sid, digestAlgorithm, [0] signedAttrs OPTIONAL,
 * signatureAlgorithm, signature, [1] unsignedAttrs OPTIONAL }, its members kept whole.
 */
class SignerInfo extends BaseSequence {

    public SignerInfo() {
        tag = 0x30;
    }
}
