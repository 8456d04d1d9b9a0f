package SelneNor;

class ExtensionsElement extends SequenceElement
{
    public ExtensionsElement()
    {
        tag = 48;
    }

    @Override
    public void writeTo(EncodingSink sb) throws EncodingException
    {
        /* Write children */
        EncodingSink buf = new EncodingSink();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof ExtensionEntry) {
                ((ExtensionEntry)children.get(i)).writeTo(buf);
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
    protected BaseSequenceParser newChild()
    {
        return new ExtensionEntry();
    }
}
