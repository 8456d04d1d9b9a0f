package SelneNor;

class KeyedBlockCipher3 extends BaseCipherStream
{
  private int[] roundKeys = new int[4];

  KeyedBlockCipher3(byte[] keyBlock, byte[] data, int from, int length)
  {
    super(data, data.length, data.length, from, length);

    RoundKeyCipher.expandKey(keyBlock, roundKeys);

    initialized = true;
    keyed = true;
  }

  protected void processBlock()
    throws Exception
  {
    RoundKeyCipher.process(buffer, roundKeys);
  }
}
