package SelneNor;

/**
 * An encrypted key: an OCTET STRING.
 */
class TrailerElement extends ByteArrayField {
}
