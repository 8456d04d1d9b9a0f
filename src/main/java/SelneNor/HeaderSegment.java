package SelneNor;

/**
 * A member of a ThreeStageEncoder structure, kept whole: its tag and contents as read.
 */
class HeaderSegment extends BaseSequenceParser {
}
