package SelneNor;

class StringValueField extends BaseSequenceParser
{
    String value = "";

    public StringValueField()
    {
        typeCode = 23;
        setRequired(false);
    }

    @Override
    public void write(EncodingSink out) throws EncodingException
    {
        out.writeBytes(CodecUtils.encode(value), typeCode);
    }

    @Override
    protected void read()
    {
        value = CodecUtils.decode(this.data);
        typeCode = headerType;
    }
}
