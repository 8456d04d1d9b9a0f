package SelneNor;

/**
 * Stream filter that transforms its buffer with a keyed cipher.
 */
class KeyedStreamFilter extends BaseCipherStream {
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
    keyStream = CipherUtil.expandKey(key);
    transformInput = true;
    transformOutput = true;
  }

  /**
   * Perform the cipher transformation.
   */
  @Override
  protected void process() throws Exception {
    CipherUtil.transform(buffer, keyStream);
  }
}
