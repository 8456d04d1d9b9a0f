package SelneNor;

class MemNode
{
  WindowBuffer memory;
  int address;
  private long value;
  private MemNode parent;

  public MemNode()
  {
    memory = null;
  }
  public MemNode(WindowBuffer m, int a) {
    memory = m;
    address = a;
  }

  public long getValue() {
    if (memory == null) {
      return value;
    }
    return memory.getLong(address + 0);
  }

  public void setValue(long v) {
    if (memory == null) {
      value = v;
    }
    else
      memory.putLong(address + 0, v);
  }

  public MemNode getNext()
  {
    if (memory == null) {
      return parent;
    }
    int loc = (int)memory.getLong(address + 4);
    if (loc == 0) {
      return null;
    }
    return new MemNode(memory, loc);
  }

  public void setNext(MemNode node) {
    if ((node != null) && (node.address == 20952968)) {
    }
    if (memory == null) {
      parent = node;
    }
    else
      memory.putLong(address + 4, node == null ? 0L : node.address);
  }

  public boolean hasNext()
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

  public CharCursor unlink() {
    MemNode ret = getNext();
    removeNext();
    setValue(getValue() - 1L);
    return toEntry(ret);
  }

  public static CharCursor toEntry(MemNode node) {
    return new CharCursor(node.memory, node.address);
  }

  public void push(CharCursor entry, int defaultValue) {
    MemEntryNode node = CharCursor.toNode(entry);
    insertAfter(node);
    node.setValue(4294967295L);
    node.setData(defaultValue);
    setValue(getValue() + 1L);
  }
}
