package SelneNor;

/**
 * A range of legal sizes in bits: from a minimum to a maximum in steps of a skip size.
 */
public class KeySizeRange
{
  private final int minSize;
  private final int maxSize;
  private final int skipSize;

  public KeySizeRange(int minSize, int maxSize, int skipSize)
  {
    this.minSize = minSize;
    this.maxSize = maxSize;
    this.skipSize = skipSize;
  }

  public int getMinSize()
  {
    return minSize;
  }

  public int getMaxSize()
  {
    return maxSize;
  }

  public int getSkipSize()
  {
    return skipSize;
  }

  public boolean contains(int size)
  {
    if (size < minSize || size > maxSize)
      return false;
    return skipSize == 0 ? size == minSize || size == maxSize : (size - minSize) % skipSize == 0;
  }

  /** Whether the size is in one of the ranges. */
  public static boolean isLegal(KeySizeRange[] ranges, int size)
  {
    if (ranges != null)
      for (KeySizeRange r : ranges)
        if (r.contains(size))
          return true;
    return false;
  }
}
