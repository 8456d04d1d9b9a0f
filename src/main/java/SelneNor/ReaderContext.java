package SelneNor;

/**
 * Where a ResponseReader reports what it sends and reads, line by line.
 */
interface ReaderContext
{
  /** A request or response line ("out" or "in"). */
  void trace(String direction, String line);
}
