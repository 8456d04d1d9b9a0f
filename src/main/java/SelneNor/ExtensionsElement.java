package SelneNor;

class ExtensionsElement extends BaseSequence
{
    public ExtensionsElement()
    {
        // The tag written around the encoded children.
        tag = 48;
    }

    /**
     * Every child must be an Extension, or encoding fails with code 222. Children are written to a
     * separate buffer and wrapped with the tag before being appended, so the parent receives one
     * complete element.
     */
    @Override
    public void encode(ByteWriter sb) throws EncodingException
    {
        /* Write children */
        ByteWriter buf = new ByteWriter();
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) instanceof Extension) {
                ((Extension)elements.get(i)).writeTo(buf);
            }
            else throw new EncodingException(222, "Type validation error in Extensions.");
        }
        buf.wrap(this.tag);

        /* Attach to parent */
        sb.write(buf.toByteArray());
    }

    /**
     * Get a new instance of a sequence child of the concrete type used for parsing.
     *
     * @return The concrete child object
     */
    @Override
    protected BaseSequenceParser createElement()
    {
        // Parsing always builds Extension children.
        return new Extension();
    }
}
