package SelneNor;

class NoOpBase extends BaseSequenceParser {
}
