/*
 * Encodes its data through the writer using tag 12, which the constructor fixes.
 */
package SelneNor;

class RecordWriter2 extends BaseSequenceParser {
    public RecordWriter2() {
        this.tag = 12;
    }

    @Override
    public void encode(ByteWriter p_writer)
            throws EncodingException {
        p_writer.write(this.data, this.tag);
    }
}
