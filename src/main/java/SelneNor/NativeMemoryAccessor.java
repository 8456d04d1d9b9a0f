package SelneNor;

/**
*Delegates block writes and checksums to StringUtils2.
*/
class NativeMemoryAccessor extends MemoryAccessBase
{
	/**
	*Writes a block to memory.
	*@param addr long
	*@param data byte[]
	*@param ofs int
	*@param size int
	*/
	@Override
	public void writeBlock( long addr, byte []data, int ofs, int size )
	{
		// addr and the range ofs..ofs+size are passed on without any bounds check here.
		StringUtils2.writeBlock( addr, data, ofs, size );
	}
	
	/**
	*Computes the checksum of a range of bytes.
	*@param data byte[]
	*@param ofs int
	*@param size int
	*@return long
	*/
	@Override
	public long computeChecksum( byte []data, int ofs, int size )
	{
		// The range is forwarded unchanged. Validating ofs and size is left to StringUtils2.
		return StringUtils2.computeChecksum( data, ofs, size );
	}
}
