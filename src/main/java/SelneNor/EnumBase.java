package SelneNor;

/**
 * An element of a QBXML report request. A simple element holds one value and is written as
 * {@code <Name>value</Name>}; the report enums (ItemType, DetailLevel, ...) are simple elements
 * named after their QBXML element, one constant a value, and a value of None is left out. An
 * aggregate (a filter, a date range) has no value of its own: subclasses write its contents in
 * {@link #writeXml(StringBuffer)} and it is left out while it holds nothing.
 */
class EnumBase
{
  private final String elementName;
  private final String elementText;

  EnumBase(String name)
  {
    this(name, null);
  }

  EnumBase(String name, String value)
  {
    this.elementName = name;
    this.elementText = value;
  }

  /** The QBXML element name. */
  public String getElementName()
  {
    return elementName;
  }

  /** Writes the element when it is set. */
  protected void appendTo(StringBuffer sb)
  {
    if (!isSet())
      return;
    sb.append('<').append(elementName).append('>');
    writeXml(sb);
    sb.append("</").append(elementName).append('>');
  }

  public void appendXml(StringBuffer sb)
  {
    appendTo(sb);
  }

  /** Writes the contents of the element: the escaped value of a simple element. */
  protected void writeXml(StringBuffer sb)
  {
    if (elementText != null)
      sb.append(XmlEscaper.escape(elementText));
  }

  /** Whether the element holds something to write. */
  public boolean hasValues()
  {
    return elementText != null && elementText.length() > 0;
  }

  public boolean hasDate()
  {
    return false;
  }

  /** False for a value that stands for "not given" (None). */
  public boolean isNotNone()
  {
    return elementText == null || !elementText.equalsIgnoreCase("None");
  }

  public boolean isSet()
  {
    return isNotNone() && (hasValues() || hasDate());
  }

  /** The constant of values whose value matches text (case ignored), else a parse error. */
  static <T extends EnumBase> T lookup(T[] values, String text, String typeName) throws QbException3
  {
    if (text == null)
      throw ErrorFactory2.formatException("500", "{0} parsing error. The value cannot be null.", new Object[] { typeName });
    for (T v : values)
      if (((EnumBase) v).elementText != null && ((EnumBase) v).elementText.equalsIgnoreCase(text.trim()))
        return v;
    throw ErrorFactory2.formatException("500", "{0} parsing error. The value [{1}] is not recognized as a valid value.",
        new Object[] { typeName, text });
  }

  /** The values upper-cased and separated by ", ", as the operations list them. */
  static String listValues(EnumBase[] values)
  {
    StringBuilder sb = new StringBuilder();
    for (EnumBase v : values)
    {
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(v.elementText.toUpperCase());
    }
    return sb.toString();
  }

  /** The value of a simple element. */
  String text()
  {
    return elementText;
  }

  @Override
  public String toString()
  {
    return elementText == null ? elementName : elementText;
  }
}
