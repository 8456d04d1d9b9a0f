package SelneNor;

/**
 * An optional, context-tagged extension of a record block, kept whole.
 */
class ExtensionOne extends BaseMessage {

    /** Sets the context tag the extension is written with. */
    public void writeId(int id) {
        setTag(id);
    }
}
