/*
 * Represents a 12-byte record in a WindowBuffer, or a plain in-memory value when no buffer is
 * attached. The cached value uses the field only when buffer is null, and otherwise bytes 8 onward
 * of the record. advanceBy moves position by whole records, so advanceBy(2) moves 24 bytes.
 */
package SelneNor;

class Pointer2 extends MemNode
{
	private Pointer2 upperNode;
	private Pointer2 lowerNode;
	private long cachedValue;


	public Pointer2(WindowBuffer ifileBlock, int iposition)
	{
		super(ifileBlock, iposition);
	}


	public Pointer2()
	{

	}


	public long getCachedValue()
	{
		if (buffer == null)
		{
			return cachedValue;
		}
		return buffer.readInt(position + 8);
	}


	public void setCachedValue(long newValue)
	{
		if (buffer == null)
		{
			cachedValue = newValue;
		}
		else
		{
			buffer.writeInt(position + 8, newValue);
		}
	}


	public static Pointer toRange(Pointer2 imyNode)
	{
		return new Pointer(imyNode.buffer, imyNode.position);
	}


	// Each record occupies 12 bytes.
	public int advanceBy(int updateSize)
	{
		position += updateSize * 12;
		return position;
	}

}
