package SelneNor;

class FilteredWriter extends ByteArrayField2 {

    @Override
    public void writeField(ContentBuffer data) throws EncodingException {
        // without data only the flag is written
        if (this.data != null && this.data.length != 0)
            super.writeField(data);
        else
            data.writeBoolean(false);
    }
    
    @Override
    public void readField(ContentBuffer data) throws EncodingException {
        if (!data.isNull()) // !null
            super.readField(data);
    }

}
