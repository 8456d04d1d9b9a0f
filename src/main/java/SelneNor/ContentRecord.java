package SelneNor;

public class ContentRecord
{
	public AlgorithmId algorithm;
	public short length;
	public byte flags;
	public byte[] data;
	public byte tag;
	public byte[] extra;
}
