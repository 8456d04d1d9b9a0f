package SelneNor;

class TextValue extends BaseMessage {

    String text = "";

    public TextValue() {
        messageType = 19;
    }

    public TextValue(String s) {
        messageType = 19;
        text = s;
    }

    @Override
    public void write(DataStream o) throws EncodingException {
        o.writeField(ByteUtils.encode(text), messageType);
    }

    @Override
    public void read(DataStream i) throws EncodingException {
        text = ByteUtils.decode(i.readBytes());
        readTrailer(i);
    }

}
