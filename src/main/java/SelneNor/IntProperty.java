package SelneNor;

/** An integer field (QBXML INTTYPE). */
class IntProperty extends BaseColumn
{
  int intValue;
  int originalValue;

  IntProperty(Object owner, int value, String fieldName, String tagName, int addUsage, int modUsage, int flags)
  {
    super(owner, fieldName, tagName, addUsage, modUsage, flags);
    intValue = value;
    originalValue = value;
  }

  void setInt(int value)
  {
    intValue = value;
  }

  /** Sets the value for a request. */
  void setValue(int value) throws EncodingException
  {
    setAssigned(true);
    setInt(value);
  }

  /** Takes the value from its text. */
  void setStringValue(String text) throws EncodingException
  {
    if (text == null || text.trim().length() == 0)
    {
      intValue = 0;
      return;
    }
    try
    {
      intValue = Integer.parseInt(text.trim());
    }
    catch (NumberFormatException e)
    {
      throw new QbException(105, "Invalid integer " + text + " in field " + getTagName());
    }
  }

  void setEnumValue(int value) throws EncodingException { setValue(value); }

  @Override
  void setFromXml(String text) throws EncodingException
  {
    setStringValue(text);
  }

  @Override
  void load(XmlEscaper element) throws EncodingException
  {
    setFromXml(element.getText());
    originalValue = intValue;
    assigned = false;
    modified = false;
  }

  @Override
  String getValue()
  {
    return String.valueOf(intValue);
  }

  int getIntValue()
  {
    return intValue;
  }

  int getEnumValue() { return getIntValue(); }

  @Override
  boolean isSet()
  {
    return !isNullValue(intValue) && getValue().length() > 0 && (assigned || intValue != 0);
  }

  @Override
  boolean isModified()
  {
    return intValue != originalValue || assigned;
  }

  /** The element of the value ("" when unset). */
  String toXmlElement()
  {
    if (!isSet())
      return "";
    return "<" + getTagName() + ">" + XmlEscaper.escape(getValue()) + "</" + getTagName() + ">";
  }

  @Override
  String getAutoApplyXml() throws EncodingException
  {
    return toXmlElement();
  }
}
