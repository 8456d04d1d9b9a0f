package SelneNor;

/**
 * The certificate octets of a certificate bag: an OCTET STRING.
 */
class ContentDecryptor extends ByteArrayField2 {
}
