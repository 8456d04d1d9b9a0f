/*
 * Encodes and decodes a tagged block of header, lines and custom parts, followed by an optional
 * extra part tagged 160.
 */
package SelneNor;

class TransactionCodec extends BaseMessage
{
	HeaderBlockCodec header = new HeaderBlockCodec();
	TransactionSection lines = new TransactionSection();
	CustomBlockCodec custom = new CustomBlockCodec();
	ExtraBlockCodec extra = new ExtraBlockCodec();

	public TransactionCodec()
	{
		this.tag = (byte)48;

		// The extra part starts out absent, so writeTo omits it until setPresent(true) is called
		// or readFrom finds it.
		this.extra.setPresent(false);
		this.extra.tag = 160;
	}

	public void writeTo(DataStream b)
		throws EncodingException
	{
		DataStream ms0 = new DataStream();
		
		this.header.write(ms0);
		this.lines.write(ms0);
		this.custom.write(ms0);
		if (this.extra.isPresent())
		{
			// The tag is set again just before writing, so the extra part is always written with
			// 160 even if its tag was changed after construction.
			this.extra.setTag(160);
			this.extra.write(ms0);
		}
		ms0.setTag(this.tag);
		
		byte[] data = ms0.getData();
		int pos = ms0.getOffset();
		b.write(data, pos, ms0.getLength(), ms0.getFlags());
	}

	public void readFrom(DataStream source)
		throws EncodingException
	{
		DataStream b = source.readNested();

		readPrefix(b);
		this.header.read(b);
		this.lines.read(b);
		this.custom.read(b);

		// the optional extra block is present only when the next tag is 160
		int b0 = b.peekTag();
		if (b0 == 160)
		{
			this.extra.setPresent(true);
			this.extra.read(b);
		}
		else
		{
			// When the next tag is not 160, an extra part left present by an earlier read is reset
			// to absent.
			this.extra.setPresent(false);
		}

		b.close();
	}
}
