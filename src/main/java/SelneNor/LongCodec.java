package SelneNor;

/**
 * Used to encode a 64-bit signed integer value.
 */
class LongCodec extends NumberCodec{
	@Override
	public void writeValue(long value, byte[] output, int start, int len){
		Bytes.putLong(value, output, start, len);
	}
	
	@Override
	public long readValue(byte[] data, int start, int len){
		return Bytes.getLong(data, start, len);
	}
}
