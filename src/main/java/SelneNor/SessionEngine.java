package SelneNor;

/**
 * A postal address (QBXML Address / AddressBlock): five address lines, city, state, postal code,
 * country and note. It is read from and written as its aggregate element.
 */
public class SessionEngine extends BaseColumn
{
  static final String[] PARTS = { "Addr1", "Addr2", "Addr3", "Addr4", "Addr5", "City", "State", "PostalCode", "Country", "Note" };
  private final String[] parts = new String[PARTS.length];
  private final String[] originalParts = new String[PARTS.length];
  /** Set while the owner gives the properties their first values. */
  public boolean initializing = false;

  /** An address field of an object. */
  SessionEngine(Object owner, String value, String fieldName, String tagName, int addUsage, int modUsage, int flags)
  {
    super(owner, fieldName, tagName, addUsage, modUsage, flags);
    clearParts();
  }

  /** A stand-alone address (tag "Address"). */
  SessionEngine(Object owner, Object listener)
  {
    super(owner, "Address", "Address", 1, 1, 2);
    clearParts();
  }

  private void clearParts()
  {
    for (int i = 0; i < parts.length; i++)
    {
      parts[i] = "";
      originalParts[i] = "";
    }
  }

  String getPart(int index)
  {
    return parts[index];
  }

  void setPart(int index, String value) throws EncodingException
  {
    String v = value == null ? "" : value;
    int max = index < 5 ? 41 : index == 5 ? 31 : index == 6 ? 21 : index == 7 ? 13 : index == 8 ? 31 : 41;
    if (v.length() > max && isLengthEnforced())
      throw new QbException(101, "String " + v + " too long. Maximum length: " + max);
    parts[index] = v;
    setAssigned(true);
  }

  /** The address as text: its non-empty parts, one a line. */
  String getText()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < parts.length; i++)
      if (parts[i].length() > 0)
        sb.append(sb.length() > 0 ? "\r\n" : "").append(parts[i]);
    return sb.toString();
  }

  @Override
  String getValue()
  {
    return getText();
  }

  @Override
  boolean isModified()
  {
    for (int i = 0; i < parts.length; i++)
      if (!parts[i].equals(originalParts[i]))
        return true;
    return false;
  }

  @Override
  void load(XmlEscaper element) throws EncodingException
  {
    for (int i = 0; i < PARTS.length; i++)
    {
      parts[i] = element.getChildText(PARTS[i]);
      originalParts[i] = parts[i];
    }
    assigned = false;
    modified = false;
  }

  /** Reads the address from its aggregate XML ("" clears it). */
  void parse(String xml) throws EncodingException
  {
    if (xml == null || xml.trim().length() == 0)
    {
      for (int i = 0; i < parts.length; i++)
        parts[i] = "";
      return;
    }
    XmlEscaper x = new XmlEscaper(xml);
    x.select("/[1]");
    for (int i = 0; i < PARTS.length; i++)
      parts[i] = x.getChildText(PARTS[i]);
    setAssigned(true);
  }

  @Override
  void setFromXml(String text) throws EncodingException
  {
    parse(text);
  }

  /** The address aggregate. */
  @Override
  String getAutoApplyXml()
  {
    if (!isSet())
      return "";
    StringBuilder sb = new StringBuilder("<" + getTagName() + ">");
    for (int i = 0; i < PARTS.length; i++)
      if (parts[i].length() > 0)
        sb.append('<').append(PARTS[i]).append('>').append(XmlEscaper.escape(parts[i])).append("</").append(PARTS[i]).append('>');
    return sb.append("</").append(getTagName()).append('>').toString();
  }

  // The properties of the stand-alone address component (QbSessionConnection): the five lines,
  // city, state, postal code, country and note.
  String getLine1() { return parts[0]; }
  void setLine1(String v) throws EncodingException { setPart(0, v); }
  String getLine2() { return parts[1]; }
  void setLine2(String v) throws EncodingException { setPart(1, v); }
  String getLine3() { return parts[2]; }
  void setLine3(String v) throws EncodingException { setPart(2, v); }
  String getLine4() { return parts[3]; }
  void setLine4(String v) throws EncodingException { setPart(3, v); }
  String getLine5() { return parts[4]; }
  void setLine5(String v) throws EncodingException { setPart(4, v); }
  String getCity() { return parts[5]; }
  void setCity(String v) throws EncodingException { setPart(5, v); }
  String getState() { return parts[6]; }
  void setState(String v) throws EncodingException { setPart(6, v); }
  String getPostalCode() { return parts[7]; }
  void setPostalCode(String v) throws EncodingException { setPart(7, v); }
  String getCountry() { return parts[8]; }
  void setCountry(String v) throws EncodingException { setPart(8, v); }
  String getNote() { return parts[9]; }
  void setNote(String v) throws EncodingException { setPart(9, v); }

  /** Reads an address aggregate and returns the address as text. */
  String sendRequest(String xml) throws EncodingException
  {
    parse(xml);
    return getText();
  }

  /** Clears the address. */
  void reset() throws EncodingException
  {
    for (int i = 0; i < parts.length; i++)
      parts[i] = "";
    assigned = false;
  }
}
