/*
 * Reads and writes a DER SEQUENCE of two string fields. encode writes both into a temporary
 * writer, wraps them with the sequence tag and copies the result to the sink. decodeContent parses
 * the fields in order and stops at the first one that fails.
 */
package SelneNor;

class DerSequence extends BaseSequenceParser
{
    StringValueField first = new StringValueField();
    StringValueField second = new StringValueField();

    public DerSequence()
    {
        // 48 (0x30) is the DER tag of a SEQUENCE
        tag = 48;
    }

    @Override
    public void encode (ByteWriter sink)
    {
        ByteWriter deep = new ByteWriter();
        first.encode(deep);
        second.encode(deep);
        deep.wrap(tag);
        sink.write(deep.toByteArray());
    }

    @Override
    protected int decodeContent (byte[] decode, int offset)
    {
        offset = first.parse(decode, offset);
        if (!first.parsed) return offset;
        offset = second.parse(decode, offset);
        if (!second.parsed) return offset;
        offset = finishDecode(decode, offset);
        return offset;
    }
}
