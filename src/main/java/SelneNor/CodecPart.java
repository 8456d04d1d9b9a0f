package SelneNor;

/**
 * An INTEGER part of a constructed value.
 */
class CodecPart extends BodyCodec {
}
