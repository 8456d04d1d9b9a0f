/*
 * Encodes and decodes a tagged sequence of version, field and params parts, in that order.
 */
package SelneNor;

class ParameterSetParser extends BaseSequenceParser
{
	VersionParser version = new VersionParser();
	FieldParser field = new FieldParser();
	ParamsParser params = new ParamsParser();

	public ParameterSetParser()
	{
		this.tag = (byte)48;
	}

	public void encode(ByteWriter b)
		throws EncodingException
	{
		ByteWriter ds0 = new ByteWriter();
		
		this.version.encode(ds0);
		this.field.encode(ds0);
		this.params.encode(ds0);
		
		ds0.wrap(this.tag);
		
		b.write(ds0.toByteArray());
	}

	/**
	 * Decoding stops at the first part that is not yet complete and returns the position reached.
	 * finishDecode runs only after all three parts are complete.
	 */
	protected int decodeContent(byte[] value, int pos)
	{
		int p2 = pos;

		p2 = this.version.decode(value, p2);
		if (!this.version.complete)
		{
			return p2;
		}

		p2 = this.field.decode(value, p2);
		if (!this.field.complete)
		{
			return p2;
		}

		p2 = this.params.decode(value, p2);
		if (!this.params.complete)
		{
			return p2;
		}

		return finishDecode(value, p2);
	}
}
