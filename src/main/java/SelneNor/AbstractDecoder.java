package SelneNor;

/**
 * Base of the stepwise decompressors: the compressed bytes come in through setInput into a
 * BitReader, decodeStep() turns them into bytes in a SlidingWindow, and decode() hands those out.
 */
abstract class AbstractDecoder
{
  /** The state of a decoder that has reached the end of its data. */
  protected static final int STATE_DONE = 7;

  protected int state = 0;
  protected final BitReader input = new BitReader();
  protected final SlidingWindow window = new SlidingWindow(32768);

  public void setInput(byte[] data, int offset, int length)
  {
    input.setBuffer(data, offset, length);
  }

  public boolean needsInput()
  {
    return input.isAtEnd();
  }

  public boolean finished()
  {
    return state == STATE_DONE && window.filledCount() == 0;
  }

  /** Decodes into buf up to length bytes; returns how many, 0 when input is needed or at the end. */
  public int decode(byte[] buf, int offset, int length)
  {
    int count = 0;
    do {
      int more = window.copyOut(buf, offset, length);
      offset += more;
      count += more;
      length -= more;
      if (length == 0)
        return count;
    } while (decodeStep() || window.filledCount() > 0);
    return count;
  }

  /** Decodes what the input and the room in the window allow; true when it should run again. */
  protected abstract boolean decodeStep();

  /** Tells the decoder that the input given so far is all there is: what is left is decoded. */
  public abstract void startDecoding();
}
