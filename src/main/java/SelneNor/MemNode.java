/*
 * A singly linked list node stored either in its own fields or inside a WindowBuffer at a
 * position. In the buffer, the value word sits at offset 0 and the next node's position at offset
 * 4. A node used as a list head keeps a count in its value, which take lowers and writeTo raises.
 */
package SelneNor;

class MemNode extends Pointer
{
  private long value;
  private MemNode parent;

  public MemNode()
  {
    super(null, 0);
  }
  public MemNode(WindowBuffer m, int a) {
    super(m, a);
  }

  public long getValue() {
    if (buffer == null) {
      return value;
    }
    return buffer.readInt(position + 0);
  }

  public void setValue(long v) {
    if (buffer == null) {
      value = v;
    }
    else
      buffer.writeInt(position + 0, v);
  }

  public MemNode getNext()
  {
    if (buffer == null) {
      return parent;
    }
    int loc = (int)buffer.readInt(position + 4);
    // A stored position of 0 means there is no next node, so a node placed at buffer position 0
    // could never be reached through a link.
    if (loc == 0) {
      return null;
    }
    return new MemNode(buffer, loc);
  }

  public void setNext(MemNode node) {
    if ((node != null) && (node.position == 20952968)) {
    }
    if (buffer == null) {
      parent = node;
    }
    else
      buffer.writeInt(position + 4, node == null ? 0L : node.position);
  }

  public boolean isAvailable()
  {
    return getNext() != null;
  }

  public void insertAfter(MemNode node) {
    node.setNext(getNext());
    setNext(node);
  }

  public void removeNext() {
    setNext(getNext().getNext());
  }

  /**
   * Requires a non-empty list: with no node after this head, removeNext calls getNext() on null.
   */
  public Pointer take() {
    MemNode ret = getNext();
    removeNext();
    setValue(getValue() - 1L);
    return toPointer(ret);
  }

  public static Pointer toPointer(MemNode node) {
    return new Pointer(node.buffer, node.position);
  }

  public void writeTo(Pointer entry, int defaultValue) {
    Pointer2 node = Pointer.toPointer2(entry);
    insertAfter(node);
    node.setValue(4294967295L);
    node.setCachedValue(defaultValue);
    setValue(getValue() + 1L);
  }
}
