/*
 * Holds an ordered list of StringValue cells in the inherited cells vector, each tagged with a
 * minimum and maximum version of "13.0". appendValue creates the vector lazily, and toText
 * concatenates the cells' text. Index accessors return "" or do nothing when the index is out of
 * range.
 */
package SelneNor;

import java.util.Vector;

class StringRecordList extends BaseField
{
  StringRecordList(Object parent, String xmlName, String fieldType, String enumType, String tagName, int len, int lowright, int hiright)
  {
    super(parent,xmlName,fieldType,enumType,tagName,len,lowright,hiright);
   }

  @Override
  public void appendValue(String p_value)
  {
    if (this.cells == null) this.cells = new Vector();
    StringValue sc = new StringValue();
    sc.setMinVersion("13.0");
    sc.setMaxVersion("13.0");
    sc.setValue(p_value);
    this.cells.add(sc);
  }

  @Override
  String toText() throws EncodingException
  {
    if (this.cells == null)
      return "";

    String sReturn = "";
    for (int i = 0; i < this.cells.size(); i++) {
      StringValue tcell = (StringValue)this.cells.elementAt(i);
      sReturn = sReturn + tcell.toText();
    }
    return sReturn;
  }

  @Override
  boolean isReadOnly()
  {
    return false;
  }

  public int getCount()
  {
    // cells stays null until the first appendValue, so getCount and setCount throw
    // NullPointerException before then.
    return this.cells.size();
  }

  public void setCount(int count)
  {
    int countChange = count - getCount();
    if (countChange < 0) {
      // Shrinking truncates trailing cells: going from 5 to 2 drops the last 3. Growing from 2 to
      // 4 appends two empty, version-tagged cells.
      this.cells.setSize(count);
    } else {
      while (countChange > 0) {
        StringValue sc = new StringValue();
        sc.setMinVersion("13.0");
        sc.setMaxVersion("13.0");
        this.cells.add(sc);
        countChange--;
      }
    }
  }

  public StringValue getCell(int position)
  {
    if ((position < 0) || (position >= getCount()))
      return null;
    StringValue sc = (StringValue)this.cells.elementAt(position);
    return sc;
  }

  public String getValue(int index)
  {
    StringValue c = getCell(index);
    // An out-of-range index yields "" rather than an exception.
    if (c == null)
      return "";
    return c.value;
  }

  public void setValue(int index, String value)
    throws EncodingException
  {
    StringValue c = getCell(index);
    // An out-of-range index is silently ignored.
    if (c != null)
      c.value = value;
  }
}
