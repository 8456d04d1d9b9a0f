package SelneNor;

/**
 * A PPMd symbol state in the model's WindowBuffer, six bytes: the symbol (start), its frequency
 * (count) and the reference of its successor context (cursor), little-endian.
 */
class CharPointer extends Pointer
{
  public static final int SIZE = 6;

  public CharPointer(WindowBuffer buffer, int pos)
  {
    super(buffer, pos);
  }

  public short getStart()
  {
    return (short) buffer.charAt(position);
  }

  public void setStart(int symbol)
  {
    buffer.setChar(position, (char) (symbol & 0xFF));
  }

  public short getCount()
  {
    return (short) buffer.charAt(position + 1);
  }

  public void setCount(int freq)
  {
    buffer.setChar(position + 1, (char) (freq & 0xFF));
  }

  public int getSuccessor()
  {
    return (int) buffer.readInt(position + 2);
  }

  public void setSuccessor(int ref)
  {
    buffer.writeInt(position + 2, ref & 0xFFFFFFFFL);
  }

  /** The successor as a pointer; its position is 0 when there is none. */
  public Pointer getCursor()
  {
    return new Pointer(buffer, getSuccessor());
  }

  /** The state that follows this one in its context's array. */
  public CharPointer next()
  {
    return new CharPointer(buffer, position + SIZE);
  }

  public CharPointer previous()
  {
    return new CharPointer(buffer, position - SIZE);
  }

  public void setValues(PageWindow state)
  {
    setStart(state.start);
    setCount(state.count);
    setSuccessor(state.ref.getPosition());
  }

  public void copyFrom(CharPointer other)
  {
    buffer.copy(this, other, SIZE);
  }

  public void swap(CharPointer other)
  {
    PageWindow saved = new PageWindow(this);
    copyFrom(other);
    other.setValues(saved);
  }
}
