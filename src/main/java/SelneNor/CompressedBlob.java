/*
 * Wraps a byte array that is stored compressed. serialize compresses the data, tags it as type 6
 * and defers to the base class; deserialize reverses these steps.
 */
package SelneNor;

class CompressedBlob extends BinaryFieldBase {
    
    private byte[] data = null;
    
    public void setData(byte[] data)
    {
        this.data = data;
    }
    
    public byte[] getData()
    {
        return data;
    }
    
    public boolean isCompressed()
    {
        // Bit 0 of the flags marks compression. For example, flags 0x03 gives true and 0x02 gives
        // false.
        return (getFlags()&0x01) == 0x01;
    }
    
    public void setCompressed()
    {
        setFlags(getFlags()|0x01);
    }
    
    @Override
    public byte[] serialize() 
    {
        ByteCompressor c = new ByteCompressor();
        c.writeBytes(data);
        setType(6);
        setPayload(c.toByteArray());
        
        return super.serialize();
    }

    @Override
    public void deserialize(byte[] bytes)
    {
        super.deserialize(bytes);
        
        data = new ByteCompressor(getPayload()).readBytes();
    }
    
 
}
