package SelneNor;

/**
 * The key encryption AlgorithmIdentifier of a recipient.
 */
class ContentElement extends ChainedDecoder {
}
