package SelneNor;

/**
*Wrapper for the InnerCodec Class
*/
class WrappedCodec extends BaseSequenceParser
{
	InnerCodec inner;
	
	/**
	*Constructor.
	*/
	public WrappedCodec()
	{
		// All encoding and decoding is delegated to this instance.
		inner = new InnerCodec();
	}
	/**
	*Encodes the inner.
	*@param strm ByteWriter
	*/
	@Override
	public void encode( ByteWriter strm ) throws EncodingException
	{
		// Writes the inner encoding directly, with no extra wrapper or tag.
		inner.encode( strm );
	}
	
	/**
	*Decodes the inner, unless decoding has already finished.
	*@param data byte[]
	*@param ofs int
	*@return the new decoding position
	*/
	@Override
	public int decode( byte []data, int ofs ) throws EncodingException
	{
		// Once finished, further calls consume nothing and return ofs unchanged.
		if( finished )return ofs;
		int tmp = inner.decode( data, ofs );
		// This codec counts as finished only when the inner codec does.
		finished = inner.finished;
		return tmp;
	}
}
