package SelneNor;

/**
 * This is a parser class for parsing an ASN.1 sequence.
 */
class SequenceParser extends BaseSequenceParser {

	FieldParser				firstParser			= new FieldParser();
	FieldParser				secondParser		= new FieldParser();
	
	/**
	 * Default constructor for the SequenceParser class.
	 */
	public SequenceParser()
	{	
		// constructed SEQUENCE tag
		this.tag = 48;
	}
	
	/**
	 * Encodes the object to the specified sink.
	 * 
	 * @param s  ByteWriter
	 * @exception EncodingException
	 */
	@Override
    public void encode(ByteWriter s) throws EncodingException 
    {
		ByteWriter values = new ByteWriter();
		
		// Encoding order must match decodeContent: first field, then second.
		firstParser.encode(values);
		secondParser.encode(values);

		// Wrapped with the SEQUENCE tag only after both fields are written, so the length covers
		// both.
		values.wrap(this.tag);
		
		s.write(values.toByteArray());
    }
 		
	/**
	 * Decodes both fields starting at the given index and returns the index reached.
	 * 
	 * @param data byte[]
	 * @param index_ int
	 * @return int
	 */
	@Override
	protected int decodeContent(byte[] data, int index_)  
	{
		index_ = firstParser.decode(data, index_);
		// Stops at the first field that fails to decode and returns the index reached;
		// finishDecode runs only when both fields decoded.
		if (!firstParser.decoded) {
			return index_;
		}
		
		index_ = secondParser.decode(data, index_);
		
		if (!secondParser.decoded) {
			return index_;
		}
		
		return finishDecode(data, index_);
	}
}
