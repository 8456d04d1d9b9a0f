package SelneNor;

/**
*Codec for a sequence made of two parts.
*/
class TwoPartSequenceCodec extends BaseSequenceParser
{
  	/**
  	*The first part of the sequence.
  	*/
	CodecPart part1;
  	
  	/**
  	*The second part of the sequence.
  	*/
  	CodecPart part2;
  	
	public TwoPartSequenceCodec()
	{
		part1 = new CodecPart();
		part2 = new CodecPart();
		// Written as the wrapping tag after both parts in encode.
		padByte = (byte)'0';
	}
	/**
	*Encodes both parts into a temporary stream, then writes the result to the stream.
	*@param strm ByteWriter
	*/
	@Override
	public void encode( ByteWriter strm ) throws EncodingException
	{
		ByteWriter tmp = new ByteWriter();
		part1.encode( tmp );
		
		part2.encode( tmp );
		// The two encoded parts are wrapped together under padByte before being written.
		tmp.wrap(padByte);
		strm.write( tmp.toByteArray() );
	}
	
	/**
	*Decodes the first part, then the second; once both are finished, returns finishDecode.
	*@return the new decoding stream position.
	*/
	@Override
	protected int decodeContent( byte[]data, int ofs )
	{
		// Decoding can be resumed. If a part is not yet complete, the position reached so far is
		// returned and finishDecode is not called.
		int tmp = part1.decode( data, ofs );
		if( !part1.finished )return tmp;
		tmp = part2.decode( data, tmp );
		if( !part2.finished )return tmp;
		// Reached only when both parts report finished.
		return finishDecode( data, tmp );
	}
}
