package SelneNor;

/**
 * Decoder for a CMS content object whose content is read by a nested
 * decoder chosen from the Content-Type identifier.
 */
 class ContentInfo extends BaseSequenceParser {
    
    ObjectId contentType = new ObjectId();
    ContentData content = new ContentData(0xA0);
    private ByteSink context;
    
    public ContentInfo() { 
        // SEQUENCE tag
        tag = 0x30;        
    }

    public ContentInfo(ByteSink context) { 
        // SEQUENCE tag
        this.context = context;
        tag = 0x30;	
    }
    
    @Override
    public void encode(ByteWriter os) throws EncodingException {
        ByteWriter buf = new ByteWriter();
        contentType.encode(buf);
        if (content.isPresent()) {
            content.encode(buf);
        }
        buf.wrap(tag);
        os.write(buf.toByteArray());        
    }
    
    @Override
    protected int decodeContent(byte[] data, int index) {        
        int index2 = this.contentType.parse(data, index);
        // Check if we processed a header or not.
        if (!this.contentType.complete){
            return index2;
        }else{
            // Disable the nested decoder once the content has ended.
            int delta = this.contentType.headerLength + this.contentType.length;
            if (indefiniteLength) {
                if (index2 + 1 < data.length) {
                    // Two zero bytes terminate an indefinite-length encoding.
                    if (peekTag(data, index2) == 0 &&
                        peekTag(data, index2+1) == 0) {
                        content.setPresent(false);
                    }
                }else{
                    return index2;
                }
            }else if (delta >= length) {
                content.setPresent(false);
            }
        }
        // Process nested members
        if (content.isPresent()) {
            /*
             * The Content-Type identifier read by the header selects
             *   the decoder used for the nested content.
             */
            if (contentType.value.equals("1.2.840.113549.1.7.3")) {
                index2 = content.decodeNested(data, index2, 
                        new CompositeRecordCodec(context));
            
            }else if (contentType.value.equals("1.2.840.113549.1.7.2")) {
                index2 = content.decodeNested(data, index2, 
                        new SignedData(context));
            
            }else if (contentType.value.equals("1.2.840.113549.1.7.1")){
                index2 = content.decodeNested(data, index2, 
                        new DigestedDataParser(context));
                
            }else if (contentType.value.equals("1.2.840.113549.1.9.16.1.9")) {
                index2 = content.decodeNested(data, index2, 
                        new EncryptedDataParser(context));
            }else if (contentType.value.equals("1.2.840.113549.1.7.6"))  {
                index2 = content.decodeNested(data, index2, 
                        new ChunkLengthDecoder());
            }else{
                throw new EncodingException(
                        224, "Unrecognized Content-Type object identifier " + contentType.value);
            }
        }       

       
        if (!content.isPresent() || content.complete) {
            return finishDecode(data, index2);
        }
        
        return index2;
    }
    
}
