package SelneNor;

/**
 * The version INTEGER at the head of a structure.
 */
class VersionParser extends BodyCodec {
}
