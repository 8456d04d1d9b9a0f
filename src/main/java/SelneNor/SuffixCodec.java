package SelneNor;

/**
 * A member of a PaddedRecordCodec record, kept whole: its tag and contents as read.
 */
class SuffixCodec extends BaseSequenceParser {
}
