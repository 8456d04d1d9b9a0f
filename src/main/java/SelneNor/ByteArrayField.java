/*
 * A sequence field with type code 4 that holds raw bytes; encode writes them unchanged with that
 * code.
 */
package SelneNor;

class ByteArrayField extends BaseSequenceParser
{
    public ByteArrayField()
    {
        typeCode = 4;
    }
    
    public ByteArrayField(byte[] data)
    {
        typeCode = 4;
        this.data = data;
    }

    @Override
    public void encode(ByteWriter out) throws EncodingException
    {
        out.write(data, typeCode);
    }
}
