/*
 * A CipherEngineBase over code whose table is expanded from name. Each block goes to KeyScheduler
 * with that table and the round count returned by expandKey.
 */
package SelneNor;

class TableDecoder extends CipherEngineBase
{
	private int[] table = new int[64];
	private int rounds = 10;
	TableDecoder(byte[] name, byte[] code, int start, int len)
	{
		super(code, 16, 16, start, len);
		rounds = KeyScheduler.expandKey(name, table, new int[64]);
		ready = true;
		done = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		KeyScheduler.processBlock(inputBuffer, table, rounds);
	}
}
