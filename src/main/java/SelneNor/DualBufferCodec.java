package SelneNor;

/**
 * Encodes a header and a body element into a single tagged buffer.
 */
class DualBufferCodec extends BaseMessage{
	ChainCodec header = new ChainCodec();
	ChainCodec body = new ChainCodec();
	
	public DualBufferCodec(){
		tag = 0x30;
	}
	
	@Override
    public void writeTo(DataStream b){
		// Header and body are encoded into one temporary stream so they are written out as a
		// single tagged element.
		DataStream tmp = new DataStream();
		
		// The header must be encoded before the body, because readFrom decodes them in that order.
		header.encode(tmp);
		body.encode(tmp);
		
		tmp.setTag(tag);
		b.write(tmp.getBytes(), tmp.getOffset(), tmp.getLength(), tmp.getCount());
	}

	@Override
	public void readFrom(DataStream b){
		DataStream tmp = b.readNested();
		
		readTag(tmp);
		header.decode(tmp);
		body.decode(tmp);
		
		tmp.close();
	}
}
