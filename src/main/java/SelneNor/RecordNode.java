package SelneNor;

class RecordNode extends BlockNode
{
	private RecordNode upperNode;
	private RecordNode lowerNode;
	private long cachedValue;


	public RecordNode(WindowBuffer ifileBlock, int iposition)
	{
		super(ifileBlock, iposition);
	}


	public RecordNode()
	{

	}


	public long getCachedValue()
	{
		if (block == null)
		{
			return cachedValue;
		}
		return block.readLong(position + 8);
	}


	public void setCachedValue(long newValue)
	{
		if (block == null)
		{
			cachedValue = newValue;
		}
		else
		{
			block.writeLong(position + 8, newValue);
		}
	}


	public static Pointer toRange(RecordNode imyNode)
	{
		return new Pointer(imyNode.block, imyNode.position);
	}


	// Each record occupies 12 bytes.
	public int advanceBy(int updateSize)
	{
		position += updateSize * 12;
		return position;
	}

}
