package SelneNor;

class CompositeCodec4 extends BaseSequenceParser {
	FieldParser headerCodec = new FieldParser();
	FieldParser bodyCodec = new FieldParser();
	public CompositeCodec4() {
		blockSize = 48;
	}
	@Override
	public void encode(EncodingSink sink) throws EncodingException {
		EncodingSink temp = new EncodingSink();
		headerCodec.encode(temp);
		bodyCodec.encode(temp);
		temp.pad(blockSize);
		sink.write(temp.toByteArray());
	}
	@Override
	protected int decodeAt(byte[] b, int pos) {
		pos = headerCodec.decodeAt(b, pos);
		if (!headerCodec.valid) return pos;
		pos = bodyCodec.decodeAt(b, pos);
		if (!bodyCodec.valid) return pos;
		return this.decodeTail(b, pos);
	}
}
