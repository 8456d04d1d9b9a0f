/*
 * Encodes a header field and then a body field into one buffer, wraps it to a block size of 48,
 * and writes it out. Decoding reads them back in the same order.
 */
package SelneNor;

class CompositeCodec4 extends BaseSequenceParser {
	FieldParser headerCodec = new FieldParser();
	FieldParser bodyCodec = new FieldParser();
	public CompositeCodec4() {
		blockSize = 48;
	}
	@Override
	public void encode(ByteWriter sink) throws EncodingException {
		ByteWriter temp = new ByteWriter();
		headerCodec.encode(temp);
		bodyCodec.encode(temp);
		temp.wrap(blockSize);
		sink.write(temp.toByteArray());
	}
	@Override
	protected int decodeContent(byte[] b, int pos) {
		pos = headerCodec.decode(b, pos);
		// Decoding stops at the first invalid field and returns the position reached.
		if (!headerCodec.valid) return pos;
		pos = bodyCodec.decode(b, pos);
		if (!bodyCodec.valid) return pos;
		return this.finishDecode(b, pos);
	}
}
