package SelneNor;

/**
 * A member of a TripleStageDecoder structure, kept whole: its tag and contents as read.
 */
class ThirdStageDecoder extends BaseSequenceParser {
}
