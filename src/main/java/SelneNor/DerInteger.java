package SelneNor;

/**
 * A DER INTEGER.
 */
class DerInteger extends BodyCodec {
}
