/*
 * Wraps an Iterator as a KeyIterator: advance steps forward and returns false at the end, leaving
 * getCurrent at the last element, or at null before any element.
 */
package SelneNor;

import java.util.Iterator;

class IteratorCursor implements KeyIterator
{
  private Iterator iterator = null;
  private Object current = null;
  
  IteratorCursor(Iterator iterator)
  {
    this.iterator = iterator;
  }
  public boolean advance()
  {
    if(!iterator.hasNext())
      return false;

    current = iterator.next();
    return true;
  }

  public Object getCurrent()
  {
    return current;
  }

}
