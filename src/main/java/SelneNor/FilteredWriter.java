/*
 * Writes byte data only when present: null or empty data writes a single false flag, and reading
 * skips the base read whenever the stream reports null.
 */
package SelneNor;

class FilteredWriter extends ByteArrayField2 {

    @Override
    public void writeTo(DataStream data) throws EncodingException {
        // without data only the flag is written
        if (this.data != null && this.data.length != 0)
            super.writeTo(data);
        else
            data.writeBoolean(false);
    }
    
    @Override
    public void readFrom(DataStream data) throws EncodingException {
        if (!data.isNull()) // !null
            super.readFrom(data);
    }

}
