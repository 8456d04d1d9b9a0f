package SelneNor;

/**
 * A RelativeDistinguishedName: SET OF AttributeTypeAndValue, each a
 * SEQUENCE { type OBJECT IDENTIFIER, value ANY } as ChainedDecoder reads it.
 */
class RelativeDistinguishedName extends BaseSequence {

    public RelativeDistinguishedName() {
        tag = 0x31;
    }

    @Override
    protected BaseSequenceParser createElement() {
        return new ChainedDecoder();
    }
}
