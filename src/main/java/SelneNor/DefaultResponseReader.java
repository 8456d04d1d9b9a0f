/*
 * A ResponseReader with no behaviour of its own; the no-argument constructor passes a null context
 * to the superclass.
 */
package SelneNor;

public class DefaultResponseReader
  extends ResponseReader
{
  public DefaultResponseReader()
  {
    this(null);
  }
  
  public DefaultResponseReader(ReaderContext context)
  {
    super(context);
  }
}
