package SelneNor;

/**
 * A data transfer object for a record header.
 */
public class RecordHeader
{
	/**
	 * A plain holder; fields are public and not validated.
	 */
	public short recordType;

	public short recordFlags;

	public int offset;

	public int length;

	public short count;

	public byte checksum;

}
