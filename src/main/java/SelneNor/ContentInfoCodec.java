package SelneNor;

/**
*Class for encoding and decoding message content.
*/
class ContentInfoCodec extends BaseMessage
{
  	/**
  	*Element holding the content type identifier.
  	*/
	EmptyElement contentType;
	
  	/**
  	*Message content.
  	*/
	ContentPayload body;
	
	/**
	*Creates an empty content info object.
	*/
	public ContentInfoCodec()
	{
		contentType = new EmptyElement();
		body = new ContentPayload(160);
		padByte = (byte)'0';
	}
	
	/**
	*Encodes the content and writes it to the stream.
	*@param strm DataStream
	*/
	@Override
	public void writeTo( DataStream strm ) throws EncodingException
	{
		// Both elements go into a temporary stream first, so the whole sequence is tagged once and
		// written in one call.
		DataStream tmp = new DataStream();

  	//Encode as sequence
		contentType.encode( tmp );
		// The content type is written before the body. readFrom decodes them in the same order.
		body.encode( tmp );
		tmp.setTag(padByte);
		strm.write( tmp.getBytes(), tmp.getOffset(), tmp.getLength(), tmp.getSize() );
	}
	
	/**
	*Decodes the content from a stream.
	*@param strm DataStream
	*/
	@Override
	public void readFrom( DataStream strm ) throws EncodingException
	{
		// Holds any error until the nested stream is closed, so an unknown type still closes it.
		EncodingException ex = null;
		//Extract data blocks
		DataStream tmp = strm.readNested();
		
    //Read the header
		readHeader( tmp );
		
    //Extract the content type
		contentType.decode( tmp );
		
  	//Make sure content type is of the correct type
		if( contentType.value.equals("1.2.840.113549.1.9.22.1") ) body.decrypt( tmp, new ContentDecryptor() );
		else ex = new EncodingException(224, "Unrecognized Content-Type object identifier " + contentType.value );
		
  	//Finish by closing the stream
		tmp.close(); 
		
  	//Throw exception, if any
		if( ex != null )throw ex;
	}
}
