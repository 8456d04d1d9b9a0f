package SelneNor;

/**
 * Decoder for a CMS content object whose content is read by a nested
 * decoder chosen from the Content-Type identifier.
 */
 class CmsContentParser extends BaseEncoder {
    
    AsnHeader header = new AsnHeader();
    NestedDecoder nested = new NestedDecoder(0xA0);
    private ContentContext context;
    
    public CmsContentParser() { 
        // SEQUENCE tag
        tag = 0x30;        
    }

    public CmsContentParser(ContentContext context) { 
        // SEQUENCE tag
        this.context = context;
        tag = 0x30;	
    }
    
    @Override
    public void encode(ByteWriter os) throws EncodingException {
        ByteWriter buf = new ByteWriter();
        header.encode(buf);
        if (nested.isEnabled()) {
            nested.encode(buf);
        }
        buf.wrap(tag);
        os.write(buf.toByteArray());        
    }
    
    @Override
    protected int decode(byte[] data, int index) {        
        int index2 = this.header.parse(data, index);
        // Check if we processed a header or not.
        if (!this.header.complete){
            return index2;
        }else{
            // Disable the nested decoder once the content has ended.
            int delta = this.header.headerLength + this.header.length;
            if (indefiniteLength) {
                if (index2 + 1 < data.length) {
                    // Two zero bytes terminate an indefinite-length encoding.
                    if (readByte(data, index2) == 0 &&
                        readByte(data, index2+1) == 0) {
                        nested.setEnabled(false);
                    }
                }else{
                    return index2;
                }
            }else if (delta >= length) {
                nested.setEnabled(false);
            }
        }
        // Process nested members
        if (nested.isEnabled()) {
            /*
             * The Content-Type identifier read by the header selects
             *   the decoder used for the nested content.
             */
            if (header.contentType.equals("1.2.840.113549.1.7.3")) {
                index2 = nested.decodeNested(data, index2, 
                        new CompositeRecordCodec(context));
            
            }else if (header.contentType.equals("1.2.840.113549.1.7.2")) {
                index2 = nested.decodeNested(data, index2, 
                        new SignedDataParser(context));
            
            }else if (header.contentType.equals("1.2.840.113549.1.7.1")){
                index2 = nested.decodeNested(data, index2, 
                        new DigestedDataParser(context));
                
            }else if (header.contentType.equals("1.2.840.113549.1.9.16.1.9")) {
                index2 = nested.decodeNested(data, index2, 
                        new EncryptedDataParser(context));
            }else if (header.contentType.equals("1.2.840.113549.1.7.6"))  {
                index2 = nested.decodeNested(data, index2, 
                        new ChunkLengthDecoder());
            }else{
                throw new EncodingException(
                        224, "Unrecognized Content-Type object identifier " + header.contentType);
            }
        }       

       
        if (!nested.isEnabled() || nested.complete) {
            return finishDecode(data, index2);
        }
        
        return index2;
    }
    
}
