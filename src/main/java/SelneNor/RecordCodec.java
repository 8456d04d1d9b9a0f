/*
 * A tag-48 message made of a header and a body. Writing encodes both, in that order, into a helper
 * stream, sets the tag on it and copies its buffer out. Reading opens a nested stream, reads the
 * header through readHeader, then decodes header and body in the same order.
 */
package SelneNor;

class RecordCodec extends BaseMessage {
	JdbcDriverBase header = new JdbcDriverBase();

	ByteArrayField2 body = new ByteArrayField2();

	public RecordCodec() {
		this.tag = 48;
	}

	@Override
	public void writeTo(DataStream dos) throws EncodingException {
		DataStream helper = new DataStream();
		this.header.encode(helper);
		this.body.encode(helper);
		helper.setTag(this.tag);
		dos.write(helper.getBuffer(), helper.getOffset(), helper.getLength(), helper.getPadding());
	}

	@Override
	public void readFrom(DataStream dis) throws EncodingException {
		DataStream helper = dis.readNested();
		readHeader(helper);
		this.header.decode(helper);
		this.body.decode(helper);
		helper.close();
	}
}
