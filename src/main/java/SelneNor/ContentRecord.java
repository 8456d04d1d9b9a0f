/*
 * Plain mutable record of an algorithm, length, flags, tag and two byte payloads.
 */
package SelneNor;

public class ContentRecord
{
	public int algorithm;
	public short length;
	public byte flags;
	public byte[] data;
	public byte tag;
	public byte[] extra;
}
