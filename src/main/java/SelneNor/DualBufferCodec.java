package SelneNor;

/**
 * Encodes a header and a body element into a single tagged buffer.
 */
class DualBufferCodec extends BaseAttributeSet{
	ChainCodec header = new ChainCodec();
	ChainCodec body = new ChainCodec();
	
	public DualBufferCodec(){
		tag = 0x30;
	}
	
	@Override
    public void encode(DataBuffer b){
		DataBuffer tmp = new DataBuffer();
		
		header.encode(tmp);
		body.encode(tmp);
		
		tmp.setTag(tag);
		b.append(tmp.getBytes(), tmp.getOffset(), tmp.getLength(), tmp.getCount());
	}

	@Override
	public void decode(DataBuffer b){
		DataBuffer tmp = b.readNested();
		
		readTag(tmp);
		header.decode(tmp);
		body.decode(tmp);
		
		tmp.finish();
	}
}
