package SelneNor;

/**
 * Encodes as an ASN.1 SEQUENCE whose entries must all be SubjectAltNameEntry.
 */
class ExtensionListElement extends BaseSequence {
    //
    // Class constructor
    //
    public ExtensionListElement() {
        super();

        // ASN.1 SEQUENCE tag
        tag = 48;

    }

    //
    // Creates an empty entry for this list.
    //
    @Override
    protected BaseSequenceParser createElement() {
        // Must stay in step with encode, which rejects any element that is not a
        // SubjectAltNameEntry.
        return new SubjectAltNameEntry();
    }

    //
    // Generate the encoding of this item into the specified ByteWriter.
    //
    @Override
    public void encode(ByteWriter writer) throws EncodingException {
        //
        // Write out specific elements
        //
        ByteWriter buffer = new ByteWriter();
        for (int i = 0; i < elements.size(); i++) {
            // Entries go into a separate buffer, so a type error leaves writer untouched.
            if (!(elements.get(i) instanceof SubjectAltNameEntry)) {
                throw new EncodingException(222, "Type validation error in Extensions.");
            }
            ((SubjectAltNameEntry) elements.get(i)).encode(buffer);

        }
        // Wrapped once, after every entry, so the tag encloses the whole list.
        buffer.wrap(tag);
        writer.write(buffer.toByteArray());

    }

}
