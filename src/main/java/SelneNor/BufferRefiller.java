package SelneNor;

import java.io.IOException;

/**
 * Fills a bit source with more input when it runs empty.
 */
interface BufferRefiller
{
  void refill() throws IOException;
}
