/*
 * Holds one CipherEngine plus an index, a finished flag and a running position counter; feed and
 * feedPair pass data straight to the engine. initCipher or useCipher must run before feeding,
 * because cipher starts out null.
 */
package SelneNor;

class CipherContext
{
  public CipherEngine cipher;
  private int index;
  private boolean finished = false;

  private long position = 0L;

  public void initCipher(int method)
    throws Exception
  {
    cipher = CipherEngine.create(method);
  }

  public void useCipher(CipherEngine cipher)
    throws Exception
  {
    this.cipher = cipher.copy();
  }

  public int getIndex()
  {
    return index;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  // Marks the context as finished and restarts the position counter
  public void reset()
  {
    finished = true;
    position = 0L;
  }

  public boolean isFinished()
  {
    return finished;
  }

  public long nextPosition()
  {
    // Returns the current value and then increments it, so a fresh context yields 0, 1, 2, and so
    // on. After reset() the count starts again at 0.
    return position++;
  }

  public void feed(byte[] data)
    throws OAuthException
  {
    cipher.process(data);
  }

  public void feedPair(byte[] data1, byte[] data2)
    throws OAuthException
  {
    cipher.processPair(data1, data2);
  }
}
