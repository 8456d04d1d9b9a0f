/*
 * Wraps an inner BaseMessage so it is written and read as a nested stream. Writing serializes the
 * inner message into a separate DataStream and tags it with length. It then copies that stream's
 * data, start, end and mark into the output. Reading takes a nested stream, checks its header and
 * reads the inner message from it.
 */
package SelneNor;

class SizedTransformer extends BaseMessage
{
    BaseMessage inner = null;

    public SizedTransformer()
    {
        inner = new BaseMessage();
        length = 0;
    }

    public SizedTransformer(int length)
    {
        inner = new BaseMessage();
        this.length = length;
    }

    @Override
    public void writeTo(DataStream stream) throws EncodingException
    {
        DataStream blob = new DataStream();
        inner.serialize(blob);
        blob.setTag(length);
        stream.write(blob.getData(), blob.getStart(),
                blob.getEnd(), blob.getMark());
    }

    @Override
    public void readFrom(DataStream stream) throws EncodingException
    {
        DataStream blob = stream.readNested();
        checkHeader(blob);
        inner.readFrom(blob);
    }

    /**
     * The given item replaces inner before it is read. The nested stream is closed afterwards.
     */
    public void wrapWith(DataStream phone, BaseMessage item)
            throws EncodingException
    {
        DataStream bs = phone.readNested();
        checkHeader(bs);
        inner = item;
        inner.readFrom(bs);
        bs.close();
    }

}
