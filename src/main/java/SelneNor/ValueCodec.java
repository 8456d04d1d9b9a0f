package SelneNor;

/**
 * A member of an EncodingFilter structure, kept whole: its tag and contents as read.
 */
class ValueCodec extends BaseSequenceParser {
}
