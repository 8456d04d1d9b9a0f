package SelneNor;

/**
 * The optional context-tagged tail of a PaddedRecordCodec record, kept whole: its tag and
 * contents as read.
 */
class PaddingCodec extends BaseSequenceParser {

    /** Sets the tag the tail is written with. */
    public void setLength(int tag) {
        setTag(tag);
    }
}
