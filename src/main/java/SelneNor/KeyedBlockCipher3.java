/*
 * Expands the key block into four XTEA round-key words once, at construction, and enciphers each
 * input block with them. The cipher is marked ready and done at once.
 */
package SelneNor;

class KeyedBlockCipher3 extends CipherEngineBase
{
  private int[] roundKeys = new int[4];

  KeyedBlockCipher3(byte[] keyBlock, byte[] data, int from, int length)
  {
    super(data, data.length, data.length, from, length);

    XteaCipher.setKey(keyBlock, roundKeys);

    ready = true;
    done = true;
  }

  protected void processBlock()
    throws Exception
  {
    XteaCipher.encipher(inputBuffer, roundKeys);
  }
}
