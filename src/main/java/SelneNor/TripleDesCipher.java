/*
 * Block cipher on 8-byte blocks that expands 8-byte slices of the key into DES key schedules and
 * runs each buffered block through Block64Cipher with all three schedules.
 */
package SelneNor;

class TripleDesCipher extends BlockCipherMode
{
   private int[] key1 = new int[32];
   private int[] key2 = new int[32];
   private int[] key3 = new int[32];

   TripleDesCipher(byte[] key, byte[] initializationVector, int outputMode,
         int padding)
   {
      super(initializationVector, 8, 8, outputMode, padding);
      DesEngine.expandKey(key, 0, key1);
      DesEngine.expandKey(key, 8, key2);
      if (key.length == 24)
      {
         key3 = new int[32];
         DesEngine.expandKey(key, 16, key3);
      }
      else
      {
         // a 16-byte key reuses the first key as the third one
         key3 = key1;
      }
      ready = true;
      done = true;
   }

   @Override
   protected void encryptBlock() throws Exception
   {
      // Mode values 3 and 4 encrypt; every other mode value decrypts with the same three
      // schedules.
      if ((mode == 4) || (mode == 3))
         Block64Cipher.encryptBlock(inputBuffer, key1, key2, key3);
      else
         Block64Cipher.decryptBlock(inputBuffer, key1, key2, key3);
   }
}
