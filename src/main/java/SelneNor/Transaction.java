package SelneNor;

/**
 * A line of a QuickBooks object (an item, expense, deposit, journal or adjustment line...): an
 * aggregate of fields read from its XxxLineRet element and written as XxxLineAdd (mode 0) or
 * XxxLineMod (mode 1). A line with no TxnLineID is written in a modification as a new line
 * (TxnLineID -1).
 */
public class Transaction extends QbField implements Cloneable
{
  /** The line's fields, in the order QBXML writes them. */
  protected QbField[] columns = new QbField[0];
  protected int columnCount = 0;
  protected StringField2 lineId;
  /** The request mode being written: 0 Add, 1 Mod. */
  protected int mode = 0;
  /** Element names: the line in requests, its group, and both as read from replies. */
  protected String lineTag = "";
  protected String groupTag = "";
  protected String retTag = "";
  protected String groupRetTag = "";
  /** The QBXML version the line is written for ("" writes every field). */
  protected String version = "";
  /** The aggregate the line was read from. */
  protected String xml = "";
  /** Whether the line was changed since it was read. */
  protected boolean dirty = false;
  /** A request aggregate given as XML (XxxLineAdd/Mod or a group), sent as it is. */
  protected String rawRequest = "";

  public Transaction()
  {
  }

  public Transaction(Object owner, String tag, String groupTag, int addUsage, int modUsage, int flags)
  {
    super(owner, tag, tag, addUsage, modUsage, flags);
    lineTag = tag == null ? "" : tag;
    this.groupTag = groupTag == null ? "" : groupTag;
    retTag = lineTag + "Ret";
    initFields();
  }

  /** Names the line and its usages, then creates its fields. */
  void configure(String tag, int addUsage, int modUsage, int flags)
  {
    lineTag = tag == null ? "" : tag;
    fieldName = lineTag;
    tagName = lineTag;
    retTag = lineTag + "Ret";
    this.addUsage = addUsage;
    this.modUsage = modUsage;
    this.flags = flags;
    initFields();
  }

  void init(String tag, int addUsage, int modUsage, int flags) { configure(tag, addUsage, modUsage, flags); }
  void initElement(String tag, int addUsage, int modUsage, int flags) { configure(tag, addUsage, modUsage, flags); }
  void initialize(String tag, int addUsage, int modUsage, int flags) { configure(tag, addUsage, modUsage, flags); }

  // ---------------------------------------------------------------- field creation hooks

  /** Creates the line's fields; subclasses override this or one of the hooks it calls. */
  protected void initFields()
  {
    initializeFields();
  }

  protected void initializeFields()
  {
    initChildren();
  }

  protected void initChildren()
  {
    defineColumns();
  }

  /** The line base has no fields of its own. */
  protected void defineColumns()
  {
    columns = new QbField[0];
    columnCount = 0;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  // ---------------------------------------------------------------- names

  public String getElementName()
  {
    return retTag;
  }

  public String getXmlTypeName()
  {
    return getElementName();
  }

  void setTag(String tag) { lineTag = tag; tagName = tag; }
  void setGroupTag(String tag) { groupTag = tag; }
  void setRetTag(String tag) { retTag = tag; }
  void setGroupRetTag(String tag) { groupRetTag = tag; }
  void setDisplayName(String name) { fieldName = name; }

  /** Whether an element of a reply is this kind of line. */
  boolean isLineElement(String name)
  {
    return name.equals(retTag) || (groupRetTag.length() > 0 && name.equals(groupRetTag)) || name.equals(getElementName());
  }

  // ---------------------------------------------------------------- reading

  /** Reads the line from its aggregate XML. */
  void fromXml(String text) throws EncodingException
  {
    if (text == null || text.trim().length() == 0)
      return;
    XmlEscaper x = new XmlEscaper(text);
    x.select("/[1]");
    load(x);
  }

  void parseXml(String text) throws EncodingException { fromXml(text); }
  void setContent(String text) throws EncodingException { fromXml(text); }

  /**
   * Sets the line from XML: a reply aggregate (XxxLineRet) is read into the fields; a request
   * aggregate (an element ending in Add or Mod, or a group) is also kept and sent as it is.
   */
  void setName(String text) throws EncodingException
  {
    String t = text == null ? "" : text.trim();
    if (t.length() == 0)
    {
      rawRequest = "";
      return;
    }
    XmlEscaper x = new XmlEscaper(t);
    x.select("/[1]");
    String root = x.getName();
    rawRequest = root.endsWith("Ret") ? "" : x.getXml();
    load(x);
    dirty = rawRequest.length() > 0;
  }

  /** The line as XML: the request aggregate given, else the one written for the current mode. */
  String getName() throws EncodingException
  {
    return rawRequest.length() > 0 ? rawRequest : toXmlBody();
  }
  void applyName(String text) throws EncodingException { fromXml(text); }
  void setLabel(String text) throws EncodingException { fromXml(text); }
  void setNamespace(String text) throws EncodingException { fromXml(text); }

  @Override
  void load(XmlEscaper element) throws EncodingException
  {
    xml = element.getXml();
    for (XmlEscaper child : element.getChildren())
    {
      String name = child.getName();
      for (int i = 0; i < columns.length; i++)
      {
        QbField col = columns[i];
        if (col == null)
          continue;
        if (col instanceof BaseField ? ((BaseField)col).isItemElement(name) : name.equals(col.getTagName()))
        {
          col.load(child);
          break;
        }
      }
    }
    dirty = false;
  }

  @Override
  void setFromXml(String text) throws EncodingException
  {
    fromXml(text);
  }

  /** The aggregate the line was read from. */
  String getXml()
  {
    return xml;
  }

  // ---------------------------------------------------------------- writing

  /** The TxnLineID ("" for a new line). */
  public String getLineId()
  {
    return lineId == null ? "" : lineId.getValue();
  }

  public void setLineId(String value) throws EncodingException
  {
    beginEdit();
    lineId.setValueModified(value);
  }

  /** Marks the line changed, so that a modification sends it. */
  void beginEdit()
  {
    dirty = true;
  }

  void markDirty() { beginEdit(); }

  boolean isDirty()
  {
    return dirty;
  }

  @Override
  boolean isModified()
  {
    if (dirty)
      return true;
    for (int i = 0; i < columns.length; i++)
      if (columns[i] != null && columns[i].isModified())
        return true;
    return false;
  }

  @Override
  String valueText()
  {
    return lineId == null ? "" : lineId.getValue();
  }

  @Override
  boolean isSet()
  {
    for (int i = 0; i < columns.length; i++)
      if (columns[i] != null && columns[i] != lineId && columns[i].isSet())
        return true;
    return false;
  }

  @Override
  String format(int mode) throws EncodingException
  {
    this.mode = mode;
    return toXml();
  }

  @Override
  String getAutoApplyXml() throws EncodingException
  {
    return toXmlBody();
  }

  /** The line element for the current mode. */
  String toXmlBody() throws EncodingException
  {
    if (rawRequest.length() > 0)
      return rawRequest;
    if (mode == 1)
      return getModStartTag() + getDisplayText() + getModEndTag();
    return getStartTag() + getDisplayText() + getEndTag();
  }

  public String getOpenTag()
  {
    return "<" + lineTag + "Add>";
  }

  public String getCloseTag()
  {
    return "</" + lineTag + "Add>";
  }

  public String getStartTag()
  {
    return getOpenTag();
  }

  public String getEndTag()
  {
    return getCloseTag();
  }

  public String getModStartTag()
  {
    return "<" + lineTag + "Mod>";
  }

  public String getModEndTag()
  {
    return "</" + lineTag + "Mod>";
  }

  /** The fields of the line for the current mode. */
  protected String getDisplayText() throws EncodingException
  {
    return getCompositeKey();
  }

  /**
   * The fields of the line for the current mode: those the mode uses and the version knows;
   * a required field left unset is an error. In a modification a new line gets TxnLineID -1.
   */
  protected String getCompositeKey() throws EncodingException
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < columns.length; i++)
    {
      QbField col = columns[i];
      if (col == null || !col.isIncluded())
        continue;
      int usage = col.lengthOf(mode);
      if (usage == EXCLUDED || usage == OWNER_DECIDES)
        continue;
      if (version.length() > 0 && !col.isSupported(version))
        continue;
      if (col instanceof Transaction)
        ((Transaction)col).version = version;
      if (mode == 1 && col == lineId && !col.isSet())
      {
        sb.append("<").append(col.getTagName()).append(">-1</").append(col.getTagName()).append(">");
        continue;
      }
      if (col.isRestricted() && !col.isAssigned())
        continue;
      if (!col.isSet())
      {
        if (usage == REQUIRED && !col.isOptional())
          throw new QbException(201, "Required field " + col.getFieldName() + " of " + lineTag + " unspecified.");
        continue;
      }
      sb.append(col.format(mode));
    }
    return sb.toString();
  }
}
