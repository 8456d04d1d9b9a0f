package SelneNor;

/**
 * One element of a repeated QBXML element: its text, the XML it was read from, and the element
 * name it is written under (its own, or the one the list gives with setSource).
 */
class StringValue
{
  String value = "";
  private String rawText = "";
  private String element = "";
  private boolean aggregate = false;
  private String minVersion = "";
  private String maxVersion = "";
  /** Element names given by the list: in requests, of its group, in replies, of the group in replies. */
  private String source = "", scope = "", label = "", kind = "";

  StringValue()
  {
  }

  StringValue(String xml) throws EncodingException
  {
    setValue(xml);
  }

  /** Takes an element's XML (or plain text). */
  void setValue(String xml) throws EncodingException
  {
    String t = xml == null ? "" : xml.trim();
    if (t.startsWith("<"))
    {
      XmlEscaper x = new XmlEscaper(t);
      x.select("/[1]");
      element = x.getName();
      aggregate = x.getCount() > 0;
      value = aggregate ? "" : x.getText();
      rawText = x.getXml();
    }
    else
    {
      value = xml == null ? "" : xml;
      rawText = "";
      aggregate = false;
    }
  }

  String getText()
  {
    return aggregate ? rawText : value;
  }

  void setText(String text)
  {
    value = text == null ? "" : text;
    aggregate = false;
  }

  String getRawText()
  {
    return rawText;
  }

  void setRawText(String xml) throws EncodingException
  {
    setValue(xml);
  }

  boolean hasValue()
  {
    return value.length() > 0 || (aggregate && rawText.length() > 0);
  }

  /** The element for a request ("" when empty or unnamed). */
  String encode()
  {
    String name = source.length() > 0 ? source : element;
    if (!hasValue() || name.length() == 0)
      return "";
    if (aggregate)
    {
      int open = rawText.indexOf('>');
      int close = rawText.lastIndexOf("</");
      return "<" + name + ">" + (open >= 0 && close > open ? rawText.substring(open + 1, close) : "") + "</" + name + ">";
    }
    return "<" + name + ">" + XmlEscaper.escape(value) + "</" + name + ">";
  }

  String toText() { return encode(); }

  /** Whether the element exists in a QBXML version. */
  boolean isSupported(String version)
  {
    if (!QbxmlComponent.isVersionAtLeast(version, minVersion))
      return false;
    return maxVersion.length() == 0 || QbxmlComponent.versionNumber(version) <= QbxmlComponent.versionNumber(maxVersion);
  }

  void setMinVersion(String version) { minVersion = version == null ? "" : version; }
  void setMaxVersion(String version) { maxVersion = version == null ? "" : version; }
  void setVersion(String version) { setMinVersion(version); }

  void setSource(String name) { source = name == null ? "" : name; }
  void setScope(String name) { scope = name == null ? "" : name; }
  void setLabel(String name) { label = name == null ? "" : name; }
  void setKind(String name) { kind = name == null ? "" : name; }

  String getElement()
  {
    return element;
  }
}
