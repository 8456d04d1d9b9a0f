package SelneNor;

/**
 * The encrypted content info of an encrypted-data structure.
 */
class ValueSegment extends ElementCodec {
}
