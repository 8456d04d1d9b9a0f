/*
 * Decodes a tagged sequence of an algorithm identifier and key bits, then chooses a key parser
 * from the identifier. encode writes only the two raw parts.
 */
package SelneNor;

class SubjectPublicKeyParser extends BaseSequenceParser
{
	ChainedDecoder algorithmId = new ChainedDecoder();
	BinaryValue keyBits = new BinaryValue();
	BaseSequenceParser keyParser = null;

	public SubjectPublicKeyParser()
	{
		this.tag = (byte)48;
	}

	public void encode(ByteWriter b)
		throws EncodingException
	{
		ByteWriter ms = new ByteWriter();

		this.algorithmId.encode(ms);
		this.keyBits.encode(ms);
		ms.wrap(this.tag);
		b.write(ms.toByteArray());
	}

	protected int decodeContent(byte[] value, int pos)
	{
		int p2 = pos;

		p2 = this.algorithmId.decode(value, p2);
		if (!this.algorithmId.complete) return p2;

		p2 = this.keyBits.decode(value, p2);
		if (!this.keyBits.complete) return p2;

		// the first byte of the key bits holds the unused-bit count and must be zero
		byte[] data = this.keyBits.data;
		if (data[0] != 0)
		{
			throw new EncodingException(225, "Unrecognized public key format.");
		}

		// The leading byte is dropped, so key bits {0, a, b} leave {a, b} for the nested parser.
		byte[] keyData = new byte[data.length - 1];
		System.arraycopy(data, 1, keyData, 0, keyData.length);

		// Three identifiers are recognized. Two hand the stripped bytes to a new SequenceParser or
		// DsaKeyParser; the third keeps keyBits itself as keyParser with no further decoding. Any
		// other identifier throws code 225.
		String oid = this.algorithmId.firstStage.value;

		if (oid.equals("1.2.840.113549.1.1.1"))
		{
			this.keyParser = new SequenceParser();
			this.keyParser.decode(keyData, 0);
		}
		else if (oid.equals("1.2.840.10040.4.1"))
		{
			this.keyParser = new DsaKeyParser();
			this.keyParser.decode(keyData, 0);
		}
		else if (oid.equals("1.2.840.10045.2.1"))
		{
			this.keyParser = this.keyBits;
		}
		else
		{
			throw new EncodingException(225, "Unrecognized public key format.");
		}

		return finishDecode(value, p2);
	}
}
