package SelneNor;

/**
 * Field of size 4 that writes its value with that size.
*/
class IntegerField extends BaseEncoder
{
	public IntegerField()
	{
		size = 4;
	}
	
/**
 * Writes the value with the field's size.
 */
	@Override
	public void writeTo(ByteWriter stream) throws EncodingException
	{
		stream.write(value, size); 
	}
}
