package SelneNor;

/**
 * A PKCS #7 ContentInfo: SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY
 * OPTIONAL }, the content kept whole.
 */
class ContentInfo2 extends BaseMessage {

    StringField contentType = new StringField();
    ContentPayload content = new ContentPayload(0xA0);

    public ContentInfo2() {
        tag = 0x30;
        content.setPresent(false);
    }

    @Override
    public void writeTo(DataStream out) throws EncodingException {
        DataStream contents = new DataStream();
        contentType.writeTo(contents);
        if (content.isPresent())
            content.writeTo(contents);
        contents.setTag(tag);
        out.write(contents.getBytes(), contents.getOffset(), contents.getLength(), contents.getTag());
    }

    @Override
    public void readFrom(DataStream in) throws EncodingException {
        DataStream contents = in.readNested();
        readHeader(contents);
        contentType.readFrom(contents);
        content.setPresent(contents.peekTag() == 0xA0);
        if (content.isPresent())
            content.readFrom(contents);
        contents.checkEnd();
    }
}
