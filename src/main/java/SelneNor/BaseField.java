package SelneNor;

import java.util.Vector;

/**
 * A repeated element of a QuickBooks object (its lines, linked transactions, custom fields...):
 * the elements named lineTag/groupTag in requests and retTag/groupRetTag in replies. Each element
 * read becomes an item made by the subclass (an ExpenseLineRet, a JournalLine...); the items are
 * written back in their order.
 */
public class BaseField extends QbField
{
  protected String lineTag;
  protected String groupTag;
  protected String retTag;
  protected String groupRetTag;

  /** The items. items, entries, cells and parts are the same list. */
  protected Vector values = new Vector();
  protected Vector items = values;
  protected Vector entries = values;
  protected Vector cells = values;
  protected Vector parts = values;

  /** Names handed to the items made: their element names in requests and replies. */
  protected String tag, displayName, source, scope, label, kind, itemFormat, fillFormat, encoding, path;
  protected boolean ratePercentFlag = false;

  BaseField(Object owner, String lineTag, String groupTag, String retTag, String groupRetTag, int addUsage, int modUsage, int flags)
  {
    super(owner, lineTag, retTag, addUsage, modUsage, flags);
    this.lineTag = lineTag == null ? "" : lineTag;
    this.groupTag = groupTag == null ? "" : groupTag;
    this.retTag = retTag == null ? "" : retTag;
    this.groupRetTag = groupRetTag == null ? "" : groupRetTag;
    tag = this.lineTag;
    displayName = this.lineTag;
    source = this.lineTag;
    scope = this.groupTag;
    label = this.retTag;
    kind = this.groupRetTag;
    itemFormat = this.retTag;
    fillFormat = this.lineTag;
    encoding = this.lineTag;
    path = this.lineTag;
  }

  /** Whether an element of a reply is one of the items. */
  boolean isItemElement(String name)
  {
    return (retTag.length() > 0 && name.equals(retTag)) || (groupRetTag.length() > 0 && name.equals(groupRetTag));
  }

  // ---------------------------------------------------------------- reading

  /** Reads one element into a new item. */
  @Override
  void load(XmlEscaper element) throws EncodingException
  {
    addMessage(element.getXml());
  }

  void applyEscaper(XmlEscaper element) throws EncodingException { load(element); }

  void addItem(XmlEscaper element) throws EncodingException { addItem(element.getXml()); }

  /**
   * Makes an item of an element's XML. The subclasses override one of addMessage, addValue,
   * addEntry, appendValue, add, addItem, addText or onText, which call each other in that
   * order; an element no subclass takes is kept as its XML.
   */
  public void addMessage(String xml) throws EncodingException { addValue(xml); }
  public void addValue(String xml) throws EncodingException { addEntry(xml); }
  public void addEntry(String xml) throws EncodingException { appendValue(xml); }
  public void appendValue(String xml) throws EncodingException { add(xml); }
  public void add(String xml) throws EncodingException { addItem(xml); }
  public void addItem(String xml) throws EncodingException { addText(xml); }
  public void addText(String xml) throws EncodingException { onText(xml); }

  public void onText(String xml) throws EncodingException
  {
    values.add(xml);
  }

  @Override
  void setFromXml(String text) throws EncodingException
  {
    if (text != null && text.trim().length() > 0)
      addMessage(text);
  }

  /** Forgets the items (before an object is read again). */
  void clear()
  {
    values.clear();
  }

  // ---------------------------------------------------------------- items

  public Vector getValue()
  {
    return values;
  }

  public Vector getItems() { return getValue(); }
  public Vector getLines() { return getValue(); }

  public int getCount()
  {
    return values.size();
  }

  Object getOwner() { return owner; }
  int getArrayIndex() { return addUsage; }
  int getArraySize() { return modUsage; }
  int getContentLength() { return flags; }

  @Override
  String valueText()
  {
    return values.isEmpty() ? "" : String.valueOf(values.size());
  }

  @Override
  boolean isSet()
  {
    return !values.isEmpty();
  }

  @Override
  boolean isModified()
  {
    for (Object o : values)
      if (!(o instanceof QbField) || ((QbField)o).isModified())
        return true;
    return false;
  }

  /** Whether the items are only read, never written. */
  boolean isReadOnly()
  {
    return addUsage == EXCLUDED && modUsage == EXCLUDED;
  }

  // ---------------------------------------------------------------- writing

  private int writeMode = 0;

  @Override
  String format(int mode) throws EncodingException
  {
    writeMode = mode;
    if (isReadOnly() || lengthOf(mode) == EXCLUDED)
      return "";
    return encode();
  }

  @Override
  String getAutoApplyXml() throws EncodingException
  {
    return encode();
  }

  /**
   * The items as request XML. The subclasses override one of encode, toText, getCombinedValue
   * or render, which call each other in that order.
   */
  String encode() throws EncodingException { return toText(); }
  String toText() throws EncodingException { return getCombinedValue(); }
  String getCombinedValue() throws EncodingException { return render(); }

  String render() throws EncodingException
  {
    StringBuilder sb = new StringBuilder();
    String version = owner instanceof QbxmlComponent ? ((QbxmlComponent)owner).getQbxmlVersion() : "";
    for (Object o : values)
    {
      if (o instanceof Transaction)
      {
        Transaction line = (Transaction)o;
        line.version = version;
        if (line.lineTag.length() == 0 || line.lineTag.indexOf(' ') >= 0)
        {
          line.setTag(lineTag);
          line.setGroupTag(groupTag);
        }
        // every line, changed or not: a modification drops the lines it does not name
        sb.append(line.format(writeMode));
      }
      else if (o instanceof QbField)
        sb.append(((QbField)o).format(writeMode));
      else if (o instanceof StringValue)
        sb.append(((StringValue)o).encode());
      else if (o instanceof String)
        sb.append((String)o);
    }
    return sb.toString();
  }
}
