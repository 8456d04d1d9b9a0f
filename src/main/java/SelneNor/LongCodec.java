package SelneNor;

/**
 * Used to encode a 64-bit signed integer value.
 */
class LongCodec extends ByteCodec{
	/**
	 * Reads and writes both go through StringUtils2 with the same start and len, so they stay
	 * symmetric.
	 */
	@Override
	public void write(long value, byte[] output, int start, int len){
		StringUtils2.writeLong(value, output, start, len);
	}
	
	@Override
	public long read(byte[] data, int start, int len){
		return StringUtils2.readLong(data, start, len);
	}
}
