/*
 * Encodes and decodes a frame made of a header, an optional body and a footer inside one tagged
 * nested stream. writeTo and readFrom must keep the same field order.
 */
package SelneNor;

class FramedMessage extends BaseMessage
{
    StringField header = new StringField();
    BaseMessage body = new BaseMessage();
    ByteArrayField2 footer = new ByteArrayField2();

    public FramedMessage()
    {
        super.type = 0x30;
        // Tag 1 marks the body, and readFrom checks for it to decide whether the optional body is
        // present.
        this.body.setTag(1);
    }

    @Override
    public void writeTo(DataStream stream)
        throws EncodingException
    {
        DataStream frameStream = new DataStream();

        this.header.writeTo(frameStream);
        // the body is optional and only written when present
        if (this.body.isPresent())
            this.body.writeTo(frameStream);
        this.footer.writeTo(frameStream);
        frameStream.setTag(this.type);
        // The frame is built in its own stream so it can be tagged as a whole before its bytes are
        // copied into the outer stream.
        stream.write(frameStream.getBytes(), frameStream.getOffset(), frameStream.getLength(), frameStream.getCount());
    }

    @Override
    public void readFrom(DataStream stream)
        throws EncodingException
    {
        DataStream frameStream = stream.readNested();

        readFrameHeader(frameStream);
        this.header.readFrom(frameStream);
        if (frameStream.peekTag() == 1)
        {
            this.body.setPresent(true);
            this.body.readFrom(frameStream);
        }
        else
        {
            this.body.setPresent(false);
        }
        this.footer.readFrom(frameStream);
        frameStream.close();
    }
}
