package SelneNor;

class KeyedBlockCipher extends CipherEngineBase
{
   private KeySchedule2 keyState = new KeySchedule2();

   KeyedBlockCipher(byte[] key, byte[] initializationVector, int outputMode,
         int padding)
   {
      super(initializationVector, 8, 8, outputMode, padding);
      keyState.setKey(key);
      this.keyed = true;
      usesIv = true;
      usesPadding = true;
   }

   @Override
   protected void processBlock() throws Exception
   {
      StreamXorUtil.apply(block, keyState);
   }
}
