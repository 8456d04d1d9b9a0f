/*
 * Collects rows up to a capacity and replays them. Without order-by columns, rows come back in
 * insertion order. With them, rows are sorted by key and only those matching a bound row are
 * returned. In sorted mode, rows go into a TreeMap whose keys are also chained in ascending order.
 * selectRange starts the chain at the first key at or above a lower sentinel, and next follows it
 * until a key reaches an upper sentinel. The expected call order is: addRow, then setRange, then
 * next until it returns null.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class RowQueue extends ArrayList<Row>
{
  private int limit;
  private SortedIndex index = null;
  private int cursor = 0;
  // the number of columns the tables before this one give to a joined row
  private int pad = 0;

  public RowQueue(int capacity, TreeMap<Key,Bucket> orderBy)
  {
    // A capacity below 1 is raised to 1, so addRow reports full after at most one row.
    limit = capacity < 1 ? 1 : capacity;

    if ((orderBy != null) && (orderBy.size() > 0))
    {
      index = new SortedIndex(orderBy);
    }
  }

  /** A queue whose rows are those of a joined table whose columns follow {@code pad} columns of the tables before it. */
  public RowQueue(int capacity, TreeMap<Key,Bucket> orderBy, int pad)
  {
    this(capacity, orderBy);
    this.pad = pad;
  }

  public void setRange(Row row) throws Exception
  {
    if (index != null) {
      index.selectRange(row);
    }
    cursor = 0;
  }

  public Row next()
  {
    if (index != null) {
      return index.advance();
    }
    if (cursor + 1 > size()) {
      return null;
    }
    return get(cursor++);
  }

  public boolean addRow(Row row) throws Exception
  {
    if (row == null) {
      return false;
    }
    if (index != null)
    {
      index.insert(row);
      // The result tells whether there is still room, and the row is stored either way. For
      // example, with limit 2 the first row returns true and the second returns false.
      return index.size() < limit;
    }
    add(row);
    return size() < limit;
  }

  public int rowCount()
  {
    return index != null ? index.size() : size();
  }

  public void clear()
  {
    if (index != null) {
      index.clearAll();
    }
    // Both stores are cleared because in sorted mode rows live only in the index, not in the
    // inherited list.
    super.clear();
  }

  private class KeyComparator implements Comparator<LinkedTreeNode>
  {
    private KeyComparator() {}

    public int compare(LinkedTreeNode dst, LinkedTreeNode src) {
      return dst.compareKey(src);
    }
  }

  private class IndexNode extends MutableRow
    implements LinkedTreeNode
  {
    private LinkedTreeNode successor;

    public IndexNode(int rowNumber)
    {
      super(rowNumber);
    }

    public int compareKey(LinkedTreeNode other)
    {
      if (other == null) {
        // A null key sorts below every real key.
        return 2147483647;
      }
      if (this == other) {
        return 0;
      }
      int index = 0;
      Iterator itk = iterator();
      while (itk.hasNext())
      {
        Value val = (Value)itk.next();
        int result = val.compareWith(other.getValue(index));
        if (result != 0) {
          return result;
        }
        index++;
      }
      // equal key values are ordered by row number
      return getRowNumber() - other.getRowNumber();
    }

    public LinkedTreeNode getNext()
    {
      return successor;
    }

    public void setNext(LinkedTreeNode next) {
      successor = next;
    }
  }

  private class SortedIndex extends TreeMap<LinkedTreeNode, Row>
  {
    private List<Key> keyColumns;
    private TreeMap<Key,Bucket> columnMap;
    private LinkedTreeNode lowerBound;
    private LinkedTreeNode upperBound;
    private LinkedTreeNode cursorKey;

    public SortedIndex(TreeMap<Key,Bucket> columnMap)
    {
      super(new KeyComparator());

      ArrayList sortedColumns = new ArrayList();
      Iterator it = columnMap.keySet().iterator();
      while (it.hasNext()) {
        sortedColumns.add(it.next());
      }
      keyColumns = sortedColumns;
      this.columnMap = columnMap;
    }

    // builds sentinel keys below and above every key matching the bound row
    private void computeBounds(Row boundRow) throws Exception
    {
      // Row numbers 0 and 2147483647 put the sentinels before and after every stored key with
      // equal column values, because ties break on row number. For example, a stored key (5, row
      // 7) lies between (5, row 0) and (5, row 2147483647).
      IndexNode lower = new IndexNode(0);
      IndexNode upper = new IndexNode(2147483647);
      Iterator it = keyColumns.iterator();
      while (it.hasNext()) {
        Key col = (Key)it.next();
        List columns = (List)columnMap.get(col);

        Value lowerValue = null;
        Value upperValue = null;
        Iterator columnIt = columns.iterator();
        // Only the first column bound to each key is evaluated, and both sentinels get the same
        // value. The range therefore covers exactly the rows whose keys equal the bound row's
        // values. A key with no bound column contributes null to both sentinels.
        if (columnIt.hasNext()) {
          Column c = (Column)columnIt.next();
          lowerValue = c.evaluate(boundRow);
          upperValue = c.evaluate(boundRow);
        }
        lower.addValue(lowerValue);
        upper.addValue(upperValue);
      }
      lowerBound = lower;
      upperBound = upper;
    }

    private LinkedTreeNode makeKey(Row row) throws Exception
    {
      IndexNode key = new IndexNode(row.getRowNumber());
      // the key columns are bound to their place in a joined row: put the row there
      MutableRow padded = new MutableRow(row.getRowNumber());
      // For example, pad 3 and row (a, b) give (NULL, NULL, NULL, a, b), so a key column at
      // position 3 reads a.
      for (int i = 0; i < pad; i++)
        padded.add(ValueConstants.NULL_VALUE);
      padded.addAll(row);
      Iterator it = keyColumns.iterator();
      while (it.hasNext()) {
        Key col = (Key)it.next();
        key.addValue(col.evaluate(padded));
      }
      return key;
    }

    // inserts the row and links its key into the ordered chain of keys
    public void insert(Row row) throws Exception
    {
      LinkedTreeNode key = makeKey(row);
      // The new key is spliced in after its nearest smaller key; with no smaller key, it points at
      // the next larger one. The chain must match the map's order because advance follows the
      // chain, not the map.
      LinkedTreeNode pred = lowerKey(key);
      if (pred != null) {
        LinkedTreeNode next = pred.getNext();
        pred.setNext(key);
        key.setNext(next);
      }
      else {
        LinkedTreeNode next = higherKey(key);
        key.setNext(next);
      }
      put(key, row);
    }

    public void selectRange(Row boundRow) throws Exception
    {
      if (size() == 0) {
        return;
      }

      computeBounds(boundRow);

      // The lower sentinel is never stored in the map; it only serves as a head whose link is the
      // first key at or above it, so the first advance returns that key.
      LinkedTreeNode entry = ceilingKey(lowerBound);
      lowerBound.setNext(entry);
      upperBound.setNext(null);
      cursorKey = lowerBound;
    }

    public Row advance()
    {
      if (cursorKey == null) {
        return null;
      }
      cursorKey = cursorKey.getNext();

      if (cursorKey == null) {
        return null;
      }
      // Stops at the first key at or past the upper sentinel and clears the cursor, so later calls
      // return null until the next selectRange.
      if (cursorKey.compareKey(upperBound) >= 0)
      {
        cursorKey = null;
        return null;
      }
      return get(cursorKey);
    }

    public void clearAll()
    {
      Iterator it = keySet().iterator();
      while (it.hasNext()) {
        LinkedTreeNode treeNode = (LinkedTreeNode)it.next();
        treeNode.setNext(null);
      }
      clear();
    }
  }
}
