/*
 * Circular byte buffer for a dictionary decoder. Literals enter through putByte, back-references
 * through copyMatch and stored bytes through readFrom, while copyOut hands out the oldest pending
 * bytes. The position field is the next write index, and filled counts bytes not yet copied out.
 * Wrapping masks with size-1, so the size must be a power of two.
 */
package SelneNor;

public class SlidingWindow
{
  private int windowSize = 0;
  private int windowMask = 0;
  private byte[] window = null;
  
  private int filled = 0;
  private int position = 0;
  

  public SlidingWindow(int size)
  {
    this.windowSize = size;
    this.windowMask = (this.windowSize - 1);
    this.window = new byte[this.windowSize];
  }
  
  public void putByte(int datum) {
    this.filled += 1;
    this.window[(this.position++)] = ((byte)datum);
    this.position &= this.windowMask;
  }
  



  private void copyMatchSlow(int index, int length, int distance)
  {
    for (int i = 0; i < length; i++) {
      this.window[(this.position++)] = this.window[(index++)];
      this.position &= this.windowMask;
      index &= this.windowMask;
    }
  }
  
  public void copyMatch(int length, int distance) {
    this.filled += length;
    // With position 10 and distance 3, the source index is 7.
    int index = this.position - distance & this.windowMask;
    int windowRemaining = this.windowSize - length;
    
    // The fast paths below assume that neither the source run nor the destination run reaches the
    // end of the array.
    if ((index > windowRemaining) || (this.position >= windowRemaining))
    {
      // source or destination wraps around the end of the buffer
      copyMatchSlow(index, length, distance);
    }
    

    else if (length <= distance) {
      System.arraycopy(this.window, index, this.window, this.position, length);
      this.position += length;
    } else {
      // The source overlaps the destination, so bytes are copied forward one at a time and the
      // repeats grow. For example, distance 1 and length 4 repeat one byte four times.
      for (int i = 0; i < length; i++) {
        this.window[(this.position++)] = this.window[(index + i)];
      } }
  }
  
  public int readFrom(BitReader input, int atMost) throws EncodingException
  {
    if (this.windowSize - this.filled < atMost) {
      atMost = this.windowSize - this.filled;
    }
    if (input.remaining() < atMost) {
      atMost = input.remaining();
    }
    int copied = 0;
    // With size 16, position 12 and atMost 6, it reads 4 bytes into 12..15 and then 2 into 0..1,
    // leaving position 2. The second read happens only if the first one was complete.
    int tilEnd = this.windowSize - this.position;
    if (atMost > tilEnd) {
      copied = input.read(this.window, this.position, tilEnd);
      if (copied == tilEnd) {
        copied += input.read(this.window, 0, atMost - tilEnd);
      }
    }
    else {
      copied = input.read(this.window, this.position, atMost);
    }
    this.position = (this.position + copied & this.windowMask);
    this.filled += copied;
    return copied;
  }
  
  public int available() {
    return this.windowSize - this.filled;
  }
  
  public int filledCount() {
    return this.filled;
  }
  
  public int copyOut(byte[] output, int outputOffset, int length) throws EncodingException {
    int windowOffset = this.position;
    
    if (length > this.filled) {
      length = this.filled;
    }
    else {
      // This windowOffset marks where the oldest length bytes end. With size 16, position 3,
      // filled 5 and length 5, it copies array 14..15 first, then 0..2, and returns 5 with filled
      // at 0.
      windowOffset = this.position - this.filled + length;
      windowOffset &= this.windowMask;
    }
    
    int afterWindowOffset = length;
    int afterWindowSize = length - windowOffset;
    if (afterWindowSize > 0) {
      System.arraycopy(this.window, this.windowSize - afterWindowSize, output, outputOffset, afterWindowSize);
      
      outputOffset += afterWindowSize;
      length = windowOffset;
    }
    
    System.arraycopy(this.window, windowOffset - length, output, outputOffset, length);
    this.filled -= afterWindowOffset;
    if (this.filled < 0) {
      throw new EncodingException(199, "window not filled");
    }
    
    return afterWindowOffset;
  }
}
