package SelneNor;

/**
 * A recipient identifier (issuer and serial number), kept whole.
 */
class IdentifierElement extends BaseSequenceParser {
}
