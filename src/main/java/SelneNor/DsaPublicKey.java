package SelneNor;

/**
 * A DSA public key: the INTEGER y, its octets kept whole.
 */
class DsaPublicKey extends BaseMessage {

    public DsaPublicKey() {
        tag = 2;
    }
}
