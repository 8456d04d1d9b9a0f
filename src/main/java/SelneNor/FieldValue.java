package SelneNor;

/**
 * A reference to a list object (QBXML XxxRef): its ListID (the value, also "id") and its
 * FullName (the text, also "name"). Either identifies the object in a request.
 */
class FieldValue extends BaseColumn
{
  private String listId = "";
  private String fullName = "";
  private String originalListId = "";
  private String originalFullName = "";
  /** The element name used by {@link #encodeValue()}, when set. */
  String outputEncoding = "";

  FieldValue(Object owner, String value, String fieldName, String tagName, int addUsage, int modUsage, int flags)
  {
    super(owner, fieldName, tagName, addUsage, modUsage, flags);
    listId = value == null ? "" : value;
    originalListId = listId;
  }

  /** The ListID. */
  @Override
  String getValue()
  {
    return listId;
  }

  void setValue(String id) throws EncodingException
  {
    listId = id == null ? "" : id.trim();
    setAssigned(true);
  }

  /** The FullName. */
  String getText()
  {
    return fullName;
  }

  void setText(String name) throws EncodingException
  {
    if (name != null && name.length() > 209 && isLengthEnforced())
      throw new QbException(101, "String " + name + " too long. Maximum length: 209");
    fullName = name == null ? "" : name;
    setAssigned(true);
  }

  String getListId() { return getValue(); }
  String getId() { return getValue(); }
  void setListId(String id) throws EncodingException { setValue(id); }
  void setId(String id) throws EncodingException { setValue(id); }

  String getFullName() { return getText(); }
  String getName() { return getText(); }
  void setFullName(String name) throws EncodingException { setText(name); }
  void setName(String name) throws EncodingException { setText(name); }

  @Override
  boolean isSet()
  {
    return listId.length() > 0 || fullName.length() > 0;
  }

  @Override
  boolean isModified()
  {
    return !listId.equals(originalListId) || !fullName.equals(originalFullName);
  }

  /** Forgets the reference. */
  void initialize()
  {
    listId = "";
    fullName = "";
    originalListId = "";
    originalFullName = "";
    assigned = false;
    modified = false;
  }

  /** The reference's elements (ListID, FullName) as XML. */
  String getRawValue()
  {
    StringBuilder sb = new StringBuilder();
    if (listId.length() > 0)
      sb.append("<ListID>").append(XmlEscaper.escape(listId)).append("</ListID>");
    if (fullName.length() > 0)
      sb.append("<FullName>").append(XmlEscaper.escape(fullName)).append("</FullName>");
    return sb.toString();
  }

  /** Sets the reference from its XML (with or without the enclosing element); "" clears it. */
  void setRawValue(String xml) throws EncodingException
  {
    if (xml == null || xml.trim().length() == 0)
    {
      listId = "";
      fullName = "";
      setAssigned(true);
      return;
    }
    initValue(xml);
    setAssigned(true);
  }

  void setReference(String xml) throws EncodingException { setRawValue(xml); }

  /** Reads the reference from its XML. */
  void initValue(String xml) throws EncodingException
  {
    String doc = xml.trim();
    if (!doc.startsWith("<"))
    {
      listId = "";
      fullName = doc;
      return;
    }
    XmlEscaper x = new XmlEscaper("<Ref>" + doc + "</Ref>");
    x.select("/[1]");
    if (x.getCount() == 1 && !x.hasNode("/[1]/ListID") && !x.hasNode("/[1]/FullName"))
      x.select("/[1]/[1]");
    listId = x.getChildText("ListID");
    fullName = x.getChildText("FullName");
  }

  @Override
  void load(XmlEscaper element) throws EncodingException
  {
    listId = element.getChildText("ListID");
    fullName = element.getChildText("FullName");
    originalListId = listId;
    originalFullName = fullName;
    assigned = false;
    modified = false;
  }

  @Override
  void setFromXml(String text) throws EncodingException
  {
    if (text != null && text.trim().startsWith("<"))
      initValue(text);
    else
      listId = text == null ? "" : text.trim();
  }

  /** The reference element: ListID when known, else FullName. */
  @Override
  String getAutoApplyXml() throws EncodingException
  {
    return refXml(getTagName());
  }

  /** The reference with its own element and both ListID and FullName, as read. */
  String getRawValueElement()
  {
    return isSet() ? "<" + getTagName() + ">" + getRawValue() + "</" + getTagName() + ">" : "";
  }

  private String refXml(String tag)
  {
    if (!isSet())
      return "";
    return "<" + tag + ">" + (listId.length() > 0 ? "<ListID>" + XmlEscaper.escape(listId) + "</ListID>"
        : "<FullName>" + XmlEscaper.escape(fullName) + "</FullName>") + "</" + tag + ">";
  }

  /** The reference under the element name in outputEncoding (else its own). */
  String encodeValue()
  {
    return refXml(outputEncoding != null && outputEncoding.length() > 0 ? outputEncoding : getTagName());
  }
}
