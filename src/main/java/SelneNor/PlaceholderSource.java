package SelneNor;

/**
 * An AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL },
 * the parameters kept whole.
 */
class PlaceholderSource extends BaseMessage {

    StringField oid = new StringField();
    BaseMessage parameters = new BaseMessage();

    public PlaceholderSource() {
        tag = 0x30;
        parameters.setPresent(false);
    }

    @Override
    public void writeTo(DataStream out) throws EncodingException {
        DataStream contents = new DataStream();
        oid.writeTo(contents);
        if (parameters.isPresent())
            parameters.writeTo(contents);
        contents.setTag(tag);
        out.write(contents.getBytes(), contents.getOffset(), contents.getLength(), contents.getTag());
    }

    @Override
    public void readFrom(DataStream in) throws EncodingException {
        DataStream contents = in.readNested();
        readHeader(contents);
        oid.readFrom(contents);
        parameters.setPresent(!contents.atEnd());
        if (parameters.isPresent())
            parameters.readFrom(contents);
        contents.checkEnd();
    }
}
