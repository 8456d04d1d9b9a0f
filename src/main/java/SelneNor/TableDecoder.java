package SelneNor;

class TableDecoder extends BaseCipherStream
{
	private int[] table = new int[64];
	private int rounds = 10;
	TableDecoder(byte[] name, byte[] code, int start, int len)
	{
		super(code, 16, 16, start, len);
		rounds = BlockCipherEngine.expandKey(name, table, new int[64]);
		keyInitialized = true;
		ivInitialized = true;
	}

	@Override
	protected void transform() throws Exception
	{
		BlockCipherEngine.processBlock(block, table, rounds);
	}
}
