package SelneNor;

/**
 * The second optional, context-tagged extension of a record block, kept whole.
 */
class ExtensionTwo extends ExtensionOne {
}
