package SelneNor;

/**
 * The content of a PKCS #7 data object: an OCTET STRING whose octets, once decoded, are also
 * handed to the sink given.
 */
class DigestedDataParser extends ByteArrayField {

    private ByteSink sink;

    public DigestedDataParser() {
    }

    public DigestedDataParser(ByteSink sink) {
        this.sink = sink;
    }

    @Override
    protected void decodeValue() {
        if (sink != null)
            sink.write(data, 0, data.length);
    }
}
