package SelneNor;

/**
 * A DSA public key: the INTEGER y.
 */
class DsaKeyParser extends BodyCodec {
}
