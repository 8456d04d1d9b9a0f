package SelneNor;

/**
 * Base of the stream filters: holds the output object the filter was made for.
 */
public abstract class OutputStreamBase
{
  protected Object output;

  protected OutputStreamBase(Object output)
  {
    this.output = output;
  }
}
