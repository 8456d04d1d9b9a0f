package SelneNor;

/**
 * Stream filter that transforms its buffer with a keyed cipher.
 */
class KeyedStreamFilter extends CipherEngineBase {
  /** Keystream for this filter */
  private int[] keyStream;

  /**
   * Construct a filter initialized with the given buffer and key
   * @param key cipher key
   * @param input input buffer
   * @param off offset in the buffer
   * @param len length of the data
   */
  KeyedStreamFilter(byte[] key, byte[] input, int off, int len) {
    super(input, 8, 8, off, len);
    // The key is expanded once here and reused for every block.
    keyStream = XteaKeys.expandKey(key);
    ready = true;
    done = true;
  }

  /**
   * Perform the cipher transformation.
   */
  @Override
  protected void processBlock() throws Exception {
    XteaKeys.encrypt(inputBuffer, keyStream);
  }
}
