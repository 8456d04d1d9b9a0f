package SelneNor;

/**
 * Writes a simple String value into the stream or reads this value from 
* the stream.
*/
class StringField extends BaseMessage
{
	String text;
	
	
	
	
	public StringField()
	{
		typeCode = 6;
	}
	
	
	@Override
	public void writeTo(DataStream stream) throws EncodingException
	{
		stream.write(text, typeCode);
	}


	@Override
	public void readFrom(DataStream stream) throws EncodingException
	{
		text = stream.readString();
		
		readRemaining(stream);				
	}
}
