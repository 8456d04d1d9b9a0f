package SelneNor;

/**
 * An optional, context-tagged member of a structure, kept whole.
 */
class ExtraBlockCodec extends BaseMessage {
}
