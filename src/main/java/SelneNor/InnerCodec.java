package SelneNor;

/**
 * The element a WrappedCodec stands for, kept whole.
 */
class InnerCodec extends BaseSequenceParser {
}
