package SelneNor;

class ObjectId extends BaseSequenceParser {

    public ObjectId() {
        this.tag = 6;
    }

    @Override
    public void encode(ByteWriter sink) throws EncodingException {
        sink.write(value, this.tag);
    }

    // decoding
    String value;            //in Arc notation

    @Override
    protected void decodeValue() {
        value = arcsToString(decodeArcs());
    }

    /*
     * Each subidentifier is stored in base 128, most significant group first. The high bit of an
     * octet is set while further octets of the same subidentifier follow; the remaining 7 bits of
     * each octet are concatenated to form the value.
     */

    private int[] decodeArcs() throws EncodingException {
        final int MaxObjIDs = 255;
        int[] idsTmp = new int[MaxObjIDs];
        // Slot 0 is kept free for the first arc, which is split out of the first subidentifier
        // below.
        int idsIndex = 1;

        // Rejecting zero length guarantees at least one subidentifier, so ids always has two or
        // more entries.
        if (this.length == 0)
            throw new EncodingException(446, "Error decoding.");

        int i = 0;
        int encodedLen = this.length;

        while (encodedLen > 0) {

            int val = 0;
            int nextByte;
            do {
                // particular octet doesn't hold more than 8 valid bits
                nextByte = data[i++] & 0xFF;

                // can hold only 32-bit value
                if ((val & 0xFE000000) != 0)
                    throw new EncodingException(446, "Error decoding: subidentifier too loong.");

                // Each octet adds its low 7 bits, so 0x81 0x00 yields 128. The check above stops a
                // value whose top 7 bits are set, since this shift would overflow them.
                val = (val << 7) + (nextByte & ~0x80);
                --encodedLen;
            } while ((nextByte & 0x80) != 0);

            // Because slot 0 is reserved, at most 254 subidentifiers fit.
            if (idsIndex == MaxObjIDs) {
                throw new EncodingException(446, "Error decoding: MaxObjID value (" + MaxObjIDs + ") has been reached.");
            }
            else {
                idsTmp[idsIndex++] = val;
            }
        }

        int[] ids = new int[idsIndex];
        System.arraycopy(idsTmp, 0, ids, 0, idsIndex);

        //first two digits from ASN1 combined
        int combined = ids[1]; 
        // Below 80 the first arc is value/40, otherwise it is 2. For example, 42 gives 1.2 and 85
        // gives 2.5.
        ids[0] = (combined >= 0 && combined < 80) ? combined/40 : 2;
        ids[1] = combined - ids[0]*40;
        return ids;
    }

    private static String arcsToString(int[] value) {

        StringBuffer str = new StringBuffer();
        final int length = value.length;

        for (int i = 0; i < length; i++) {
            // Masking prints each arc as unsigned, so values above Integer.MAX_VALUE are never
            // shown negative.
            str.append( ( ((long)value[i]) & 0xFFffFFffL ) );
            if (i < length - 1)
                str.append('.');
        }
        return str.toString();
    }
}
