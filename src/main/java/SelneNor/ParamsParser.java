package SelneNor;

/**
 * Algorithm parameters of any type, kept whole.
 */
class ParamsParser extends BaseSequenceParser {
}
