/*
 * Plain holder for three public byte arrays and an int size.
 */
package SelneNor;

public class ByteRecord
{
	public byte[] header = null;
	public byte[] body = null;
	public byte[] trailer = null;
	public int size;
}
