package SelneNor;

/**
 * A PKCS attribute: SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF ANY }, the values kept whole.
 */
class PkcsAttribute extends ChainedDecoder {
}
