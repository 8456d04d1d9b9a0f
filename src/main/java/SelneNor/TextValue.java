/*
 * Message that carries one string, written as its bytes and read back from bytes, with finishRead
 * completing each read.
 */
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
    public void writeTo(DataStream o) throws EncodingException {
        o.writeBytes(StringUtils2.toBytes(text), messageType);
    }

    @Override
    public void readFrom(DataStream i) throws EncodingException {
        text = StringUtils2.bytesToString(i.readBytes());
        finishRead(i);
    }

}
