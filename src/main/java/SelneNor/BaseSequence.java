package SelneNor;

import java.util.Vector;

/**
 * A SEQUENCE OF or SET OF: decoding makes one member with createElement() for each element of
 * the contents; encoding writes the members in their order inside the tag.
 */
class BaseSequence extends BaseSequenceParser {

    /** The members (items is the same list). */
    final Vector elements = new Vector();
    final Vector items = elements;

    /** Tags some kinds keep under their own names for their own encoding. */
    int type, typeTag;

    private BaseSequenceParser pending;
    private boolean started;

    public BaseSequence() {
        tag = 0x30;
    }

    /** A new, empty member to decode the next element into; kept whole unless overridden. */
    protected BaseSequenceParser createElement() {
        return new BaseSequenceParser();
    }

    @Override
    public void encode(ByteWriter out) throws EncodingException {
        ByteWriter contents = new ByteWriter();
        for (int i = 0; i < elements.size(); i++)
            ((BaseSequenceParser) elements.get(i)).encode(contents);
        contents.wrap(tag);
        out.write(contents.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] b, int index) {
        if (!started) {
            elements.clear();
            started = true;
        }
        while (true) {
            if (pending == null) {
                if (indefiniteLength) {
                    if (index + 2 > b.length)
                        return index;
                    if (b[index] == 0 && b[index + 1] == 0)
                        break;
                } else if (index >= contentEnd())
                    break;
                pending = createElement();
            }
            index = pending.decode(b, index);
            if (!pending.finished)
                return index;
            elements.add(pending);
            pending = null;
        }
        int end = finishDecode(b, index);
        if (finished)
            started = false;
        return end;
    }
}
