package SelneNor;

/**
 * An attribute: SEQUENCE { type OBJECT IDENTIFIER, value ANY } (for a PKCS attribute the value
 * is the SET OF its values), the value kept whole. An optional attribute may be missing at the
 * end of its parent's contents.
 */
class AttributeTypeValue extends BaseMessage {

    StringField type = new StringField();
    BaseMessage value = new BaseMessage();
    private boolean optional = false;

    public AttributeTypeValue() {
        tag = 0x30;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    @Override
    public void writeTo(DataStream out) throws EncodingException {
        if (!isPresent())
            return;
        DataStream contents = new DataStream();
        type.writeTo(contents);
        value.writeTo(contents);
        contents.setTag(tag);
        out.write(contents.getBytes(), contents.getOffset(), contents.getLength(), contents.getTag());
    }

    @Override
    public void readFrom(DataStream in) throws EncodingException {
        if (optional && in.atEnd()) {
            setPresent(false);
            return;
        }
        DataStream contents = in.readNested();
        readHeader(contents);
        type.readFrom(contents);
        value.readFrom(contents);
        contents.checkEnd();
        setPresent(true);
    }
}
