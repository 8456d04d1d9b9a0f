/*
 * A BaseMessage with length 5. Writing emits only a header of that length. Reading calls skip on
 * the stream, then finishRead.
 */
package SelneNor;

class FixedSizeWriter extends BaseMessage
{
    public FixedSizeWriter()
    {
        length = 5;
    }

    @Override
    public void writeTo(DataStream stream) throws EncodingException
    {
        stream.writeHeader(length);
    }

    @Override
    public void readFrom(DataStream stream) throws EncodingException
    {
        stream.skip();
        finishRead(stream);
    }

}
