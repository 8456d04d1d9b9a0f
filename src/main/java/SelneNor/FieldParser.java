package SelneNor;

/**
 * An INTEGER member of a key or parameter structure, its octets kept as read.
 */
class FieldParser extends BodyCodec {
}
