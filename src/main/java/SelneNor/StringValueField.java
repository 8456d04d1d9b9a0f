/*
 * An optional string sequence field with type code 23. encode writes value as bytes, and
 * decodeValue restores value from data and adopts the decoded header type.
 */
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
    public void encode(ByteWriter out) throws EncodingException
    {
        out.write(StringUtils2.toBytes(value), typeCode);
    }

    @Override
    protected void decodeValue()
    {
        value = StringUtils2.bytesToString(this.data);
        typeCode = headerType;
    }
}
