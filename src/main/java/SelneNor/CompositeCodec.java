/*
 * Encodes and decodes a sequence made of a header field followed by a body. encode writes both
 * parts into a scratch writer and wraps them under tag 48 before copying them out, and
 * decodeContent reads them back in the same order.
 */
package SelneNor;

class CompositeCodec extends BaseSequenceParser {
	IntegerField headerCodec = new IntegerField();
	BodyCodec bodyCodec = new BodyCodec();

	public CompositeCodec() {
		this.tag = 48;
	}

	@Override
	public void encode(ByteWriter sw) throws EncodingException {
		ByteWriter os = new ByteWriter();
		headerCodec.writeTo(os);
		bodyCodec.writeTo(os);
		os.wrap(this.tag);
		sw.write(os.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] buf, int offset) {
		// Each part returns the next offset, and an incomplete part ends decoding at that offset
		// without calling finishDecode.
		int pos = headerCodec.decode(buf, offset);
		if (!headerCodec.decoded) {
			return pos;
		}
		pos = bodyCodec.decode(buf, pos);
		if (!bodyCodec.decoded) {
			return pos;
		}
		return finishDecode(buf, pos);
	}
}
