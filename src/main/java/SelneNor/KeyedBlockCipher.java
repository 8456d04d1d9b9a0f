/*
 * Block cipher over 8-byte blocks whose key schedule is set once in the constructor; each buffered
 * block is passed with that schedule to StreamXorUtil.applyKeystream.
 */
package SelneNor;

class KeyedBlockCipher extends CipherEngineBase
{
   private KeySchedule2 keyState = new KeySchedule2();

   KeyedBlockCipher(byte[] key, byte[] initializationVector, int outputMode,
         int padding)
   {
      super(initializationVector, 8, 8, outputMode, padding);
      keyState.setKey(key);
      this.ready = true;
      done = true;
   }

   @Override
   protected void processBlock() throws Exception
   {
      StreamXorUtil.applyKeystream(inputBuffer, keyState);
   }
}
