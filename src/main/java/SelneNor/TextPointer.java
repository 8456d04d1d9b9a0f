package SelneNor;

/**
 * A PPMd context in the model's WindowBuffer, one 12-byte unit: the number of states less one,
 * the flags, the sum of frequencies, the reference of the states and that of the suffix context.
 * A context with a single state keeps it in place of the sum and the states reference.
 */
class TextPointer extends Pointer
{
  public static final int SIZE = 12;

  public TextPointer(WindowBuffer buffer, int pos)
  {
    super(buffer, pos);
  }

  public int getNumStats()
  {
    return buffer.charAt(position);
  }

  public void setNumStats(int numStats)
  {
    buffer.setChar(position, (char) (numStats & 0xFF));
  }

  public int getFlags()
  {
    return buffer.charAt(position + 1);
  }

  public void setFlags(int flags)
  {
    buffer.setChar(position + 1, (char) (flags & 0xFF));
  }

  public int getSummFreq()
  {
    return buffer.readShort(position + 2);
  }

  public void setSummFreq(int summFreq)
  {
    buffer.writeShort(position + 2, summFreq & 0xFFFF);
  }

  public int getStats()
  {
    return (int) buffer.readInt(position + 4);
  }

  public void setStats(int ref)
  {
    buffer.writeInt(position + 4, ref & 0xFFFFFFFFL);
  }

  public int getSuffix()
  {
    return (int) buffer.readInt(position + 8);
  }

  public void setSuffix(int ref)
  {
    buffer.writeInt(position + 8, ref & 0xFFFFFFFFL);
  }

  public TextPointer suffix()
  {
    int ref = getSuffix();
    return ref == 0 ? null : new TextPointer(buffer, ref);
  }

  /** The first state (or the only one: see getOneState). */
  public CharPointer getFirstState()
  {
    return new CharPointer(buffer, getStats());
  }

  public CharPointer getOneState()
  {
    return new CharPointer(buffer, position + 2);
  }
}
