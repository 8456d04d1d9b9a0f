/*
 * Encodes and decodes a tagged block made of a header, lines, memo and extra part, always written
 * and read in that order.
 */
package SelneNor;

class EntryBlockCodec extends BaseMessage
{
	HeaderBlockCodec header = new HeaderBlockCodec();
	LinesBlockCodec lines = new LinesBlockCodec();
	SubjectPublicKeyInfo memo = new SubjectPublicKeyInfo();
	ExtraBlockCodec extra = new ExtraBlockCodec();

	public EntryBlockCodec()
	{
		this.tag = (byte)48;
		this.extra.tag = 160;
	}

	public void writeTo(DataStream b)
		throws EncodingException
	{
		// The parts go into a scratch stream first, so the whole can be tagged and then copied
		// into b in one write.
		DataStream ms0 = new DataStream();
		
		this.header.write(ms0);
		this.lines.write(ms0);
		this.memo.write(ms0);
		this.extra.write(ms0);
		
		ms0.setTag(this.tag);
		
		byte[] data = ms0.getData();
		int pos = ms0.getOffset();
		b.write(data, pos, ms0.getLength(), ms0.getFlags());
}

	public void readFrom(DataStream source)
		throws EncodingException
	{
		// Reading follows the write order exactly; changing one side without the other breaks
		// round trips.
		DataStream b = source.readNested();

		readPrefix(b);
		this.header.read(b);
		this.lines.read(b);
		this.memo.read(b);
		this.extra.read(b);
		b.close();
	}
}
