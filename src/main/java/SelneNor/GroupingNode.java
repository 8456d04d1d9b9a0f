/*
 * Groups and orders rows as a single column node. The constructor records whether grouping and
 * ordering keys exist, turns each order key into a sort direction and adds the group expressions
 * as children. The real work is delegated to a KeyValue created lazily by the first link call.
 * link must therefore run before accept, resolve, resolveAll, getChildren, isTerminal or
 * getAncestors, which all dereference that grouper.
 */
package SelneNor;

import java.util.List;

class GroupingNode extends ElementBase implements Column
{
  private KeyValue grouper;
  private int[] sortDirections;
  private boolean hasOrder;
  private boolean hasGroups;
  private CloneableList<ColumnBinding> orderKeys;

  public GroupingNode(CloneableList<AbstractCopyableDigest> groups, CloneableList<ColumnBinding> order)
  {
    super("GROUP", null);
    hasGroups = ((groups != null) && (groups.size() > 0));
    hasOrder = ((order != null) && (order.size() > 0));
    orderKeys = order;
    // Desc maps to -1 and any other order to 1, index for index; for keys a ASC, b DESC the array
    // is {1, -1}. Without order keys the array stays null.
    if (hasOrder) {
      sortDirections = new int[order.size()];
      int i = 0;
      for (ColumnBinding ob : order) {
        sortDirections[(i++)] = (ob.getRelation().equals(SortOrder.Desc) ? -1 : 1);
      }
    }
    if (hasOrder) {
      for (ColumnBinding ob : orderKeys) {
        moveToFront(ob);
      }
    }
    if (hasGroups)
      for (AbstractCopyableDigest e : groups)
        addChild(e);
  }

  public CloneableList<ColumnBinding> getOrderKeys()
  {
    return orderKeys;
  }

  @Override
  public List<Toggleable> getChildren()
  {
    return grouper.getChildren();
  }

  @Override
  protected ColumnInfo createCursor()
  {
    return null;
  }

  /**
   * The grouper is created once, on the first link, from the flags and directions computed in the
   * constructor; later calls reuse it.
   */
  @Override
  public void link(Toggleable reference, Toggleable column)
  {
    if (grouper == null)
      grouper = new KeyValue(getName(), this, hasGroups, sortDirections);
    grouper.link(reference, column);
  }

  @Override
  public void accept(ColumnSource column)
    throws Exception
  {
    grouper.accept(column);
  }

  @Override
  public Value resolve(Row row)
    throws Exception
  {
    return grouper.resolve(row);
  }

  @Override
  public Value resolveAll(Row row)
    throws Exception
  {
    return grouper.resolveRow(row, false);
  }

  @Override
  public boolean isTerminal()
  {
    return grouper.isTerminal();
  }

  @Override
  public boolean isEnabled()
  {
    return hasGroups;
  }

  @Override
  public boolean isOpen()
  {
    return hasOrder;
  }

  /** The node's value is the key the rows are grouped and sorted by. */
  @Override
  public boolean isGroupKey()
  {
    return true;
  }

  @Override
  public String getDisplayName()
  {
    return null;
  }

  @Override
  public String getTypeName()
  {
    return null;
  }

  @Override
  public int getCount()
  {
    return Integer.MAX_VALUE;
  }

  @Override
  public int getSize()
  {
    return Integer.MAX_VALUE;
  }

  /**
   * Matches by identity, not equals, moves the first match to position 0 and stops; does nothing
   * while grouper is still null.
   */
  void moveToFront(Object col) {
    if (grouper == null) return;
    for (int i = 0; i < grouper.size(); i++)
      if (grouper.get(i) == col) {
        Value ce = (Value)grouper.get(i);
        grouper.remove(i);
        grouper.add(0, ce);
        return;
      }
  }

  @Override
  public Column[] getAncestors()
  {
    return grouper.getAncestors();
  }
}
