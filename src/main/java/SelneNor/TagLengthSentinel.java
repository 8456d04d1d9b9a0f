package SelneNor;

/**
 * Type code holder for the type code 0xE4.
 */
class TagLengthSentinel extends TypeCodeHolder {
/**
 * TagLengthSentinel constructor.
 */
protected TagLengthSentinel() {
    // The cast keeps the bit pattern: 0xE4 is 228, stored as byte -28.
    super((byte) 0xe4);
}
}
