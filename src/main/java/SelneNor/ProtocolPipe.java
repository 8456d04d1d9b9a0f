package SelneNor;

class ProtocolPipe extends BaseMessage
{
	ByteArrayField2 headerCodec = new ByteArrayField2();
	CountedHeader bodyCodec = new CountedHeader();

	public ProtocolPipe() {
		tag = 48; }

	@Override
	public void writeTo(DataStream out) throws EncodingException
	{
		// write to a temp buffer to allow proper encoding
		DataStream content = new DataStream();

		// The header is written before the body. readFrom decodes in this same order, so the two
		// methods must change together.
		headerCodec.writeField(content);
		bodyCodec.writeFields(content);

		// encode all PDU parts and write the buffer
		content.setTag(tag);

		out.write(content.getBuffer(), content.getOffset(), content.getLength(), content.getBitOffset());
	}

	@Override
	public void readFrom(DataStream buffer) throws EncodingException
	{
		// break off remaining content into a temporary buffer
		DataStream content = buffer.readNested();

		// decode all PDU parts and restore the buffer
		readTag(content);

		headerCodec.readField(content);
		bodyCodec.readFields(content);

		content.close();
	}
}
