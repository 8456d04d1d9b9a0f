package SelneNor;

/**
 * A string element of any string type, kept whole: its tag and contents as read.
 */
class DerString extends BaseSequenceParser {
}
