/*
 * Encodes a list of Extension items as one ASN.1 SEQUENCE (tag 0x30) and supplies Extension as the
 * element type when parsing.
 */
package SelneNor;

class ExtensionList extends BaseSequence
{
    public ExtensionList()
    {
        super.type = 0x30;
    }

    @Override
    public void encode(ByteWriter writer)
        throws EncodingException
    {
        ByteWriter itemWriter = new ByteWriter();

        for (int i = 0; i < this.items.size(); ++i)
        {
            // Any item that is not an Extension aborts encoding with error 222 before anything
            // reaches the outer writer.
            if (!(this.items.get(i) instanceof Extension))
                throw new EncodingException(222, "Type validation error in Extensions.");
            ((Extension)this.items.get(i)).writeTo(itemWriter);
        }
        itemWriter.wrap(this.type);
        writer.write(itemWriter.toByteArray());
    }

    @Override
    protected BaseSequenceParser createElement()
    {
        return new Extension();
    }
}
