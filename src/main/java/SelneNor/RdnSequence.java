package SelneNor;

import java.util.Vector;

/**
 * A SET OF AttributeTypeValue entries in ASN.1 terminology.
 */
class RdnSequence extends BaseMessage {
    /**
     * A list of AttributeTypeValue objects.
     */
    Vector entries = new Vector();

    public RdnSequence() {
        // 49 is 0x31, the ASN.1 tag of a constructed SET.
        tag = 49;
    }

    /**
     * Add an entry to this list.
     *
     * @param  newAtPair The new entry.
     */
    public void addEntry(AttributeTypeValue newAtPair) {
        entries.add(newAtPair);
    }

    /**
     * Encodes the entries and writes them to dest.
     * @exception EncodingException Thrown when an error has occurred during the encoding.
     */
    @Override
    public void writeTo(DataStream dest) throws EncodingException {
        DataStream temp = new DataStream();

        for (int i = 0; i < entries.size(); i++) {
            // Any entry that is not an AttributeTypeValue stops encoding with code 222 before
            // anything reaches dest.
            if (!(entries.get(i) instanceof AttributeTypeValue))
                throw new EncodingException(222, "Type validation error in RDNSequence.");

            ((AttributeTypeValue) entries.get(i)).encode(temp);
        }

        // The SET tag is set only after all entries are encoded, and dest gets them as one
        // element.
        temp.setTag(tag);

        dest.writeElement(temp.getTag(),
                temp.getData(),
                temp.getOffset(),
                temp.getLength());
    }

    /**
     * Reads the entries from the given stream.
     *
     * @exception EncodingException Thrown when an error has occurred during the decoding.
     */
    @Override
    public void readFrom(DataStream src) throws EncodingException {
        DataStream temp = src.readNested();

        readTag(temp);

        // Decoding replaces any entries added before; an empty set leaves an empty list.
        entries = new Vector();

        // Reads entries until the nested content ends.
        while (!temp.atEnd()) {
            AttributeTypeValue newEntry = new AttributeTypeValue();
            newEntry.decode(temp);
            entries.add(newEntry);
        }

        temp.close();
    }
}
