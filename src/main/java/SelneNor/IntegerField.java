package SelneNor;

/**
 * Field of size 4 that writes its value with that size.
*/
class IntegerField extends BaseSequenceParser
{
	public IntegerField()
	{
		// Every value of this field is written with a size of 4.
		size = 4;
	}
	
/**
 * Writes the value with the field's size.
 */
	@Override
	public void encode(ByteWriter stream) throws EncodingException
	{
		// Writes data with the size set in the constructor.
		stream.write(data, size); 
	}
}
