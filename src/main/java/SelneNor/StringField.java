package SelneNor;

/**
 * Writes a simple String value into the stream or reads this value from 
* the stream.
*/
class StringField extends BaseMessage
{
	String value;
	
	
	
	
	public StringField()
	{
		// This type code is written along with the value in writeTo.
		typeCode = 6;
	}
	
	
	@Override
	public void writeTo(DataStream stream) throws EncodingException
	{
		stream.write(value, typeCode);
	}


	@Override
	public void readFrom(DataStream stream) throws EncodingException
	{
		value = stream.readString();
		
		// Runs only after the string value has been read.
		readRemaining(stream);				
	}
}
