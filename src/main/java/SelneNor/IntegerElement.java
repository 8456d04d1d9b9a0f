package SelneNor;

/**
 * A certificate serial number: an INTEGER of any size.
 */
class IntegerElement extends BodyCodec {
}
