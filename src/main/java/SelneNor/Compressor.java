package SelneNor;

/**
 * A deflater: takes input, hands out compressed output.
 */
interface Compressor
{
  void setInput(byte[] data, int offset, int length);

  boolean needsInput();

  int deflate(byte[] output, int offset, int length);

  /** No more input will come: the stream is ended with a final block. */
  void finish();

  boolean finished();

  /** Compresses all input given so far so that it can be decoded (a sync flush). */
  void beginFinish();

  boolean inputConsumed();

  /** Copies out the compressed bytes still waiting. */
  int flushRemaining(byte[] output, int offset, int length);

  default boolean isFinished() { return finished(); }

  default void beginFlush() { beginFinish(); }

  default boolean isFlushed() { return inputConsumed(); }

  default int drain(byte[] output, int offset, int length) { return flushRemaining(output, offset, length); }
}
