/*
 * Runs 16-byte blocks through KeyScheduler.processBlock, using round keys and a round count that
 * the constructor derives once from the key.
 */
package SelneNor;

class BlockCipherEngine extends CipherEngineBase {

  private int[] roundKeys;
  private int rounds;

  BlockCipherEngine(byte[] key, byte[] iv, int size, int processing) {
    super(iv, 16, 16, size, processing);
    roundKeys = new int[64];
    rounds = KeyScheduler.expandKey(key, roundKeys, new int[64]);
    ready = true;
    done = true;
  }

  @Override
  protected void processBlock() throws Exception {
    KeyScheduler.processBlock(inputBuffer, roundKeys, rounds);
  }

}
