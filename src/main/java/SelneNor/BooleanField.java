package SelneNor;

/**
 * A boolean field (QBXML BOOLTYPE). It is read as a boolean, or as three states: 0 unset,
 * 1 true, 2 false; an unset field is left out of requests.
 */
class BooleanField extends QbField
{
  private int state;
  private int originalState;

  BooleanField(Object owner, boolean value, String fieldName, String tagName, int addUsage, int modUsage, int flags)
  {
    this(owner, value ? 1 : 0, fieldName, tagName, addUsage, modUsage, flags);
  }

  BooleanField(Object owner, int value, String fieldName, String tagName, int addUsage, int modUsage, int flags)
  {
    super(owner, fieldName, tagName, addUsage, modUsage, flags);
    state = value;
    originalState = value;
  }

  boolean getValue()
  {
    return state == 1;
  }

  void setValue(boolean value) throws EncodingException
  {
    state = value ? 1 : 2;
    setAssigned(true);
  }

  /** The state: 0 unset, 1 true, 2 false. */
  int getState()
  {
    return state;
  }

  void setState(int value) throws EncodingException
  {
    if (value < 0 || value > 2)
      throw new QbException(107, "Illegal value " + value + " for " + getTagName());
    state = value;
    if (value != 0)
      setAssigned(true);
  }

  @Override
  String valueText()
  {
    return state == 1 ? "true" : state == 2 ? "false" : "";
  }

  @Override
  void setFromXml(String text) throws EncodingException
  {
    String t = text == null ? "" : text.trim();
    if (t.length() == 0)
      state = 0;
    else if (t.equalsIgnoreCase("true") || t.equals("1"))
      state = 1;
    else if (t.equalsIgnoreCase("false") || t.equals("0"))
      state = 2;
    else
      throw new QbException(107, "Invalid boolean value " + text + " in " + getTagName());
  }

  @Override
  void load(XmlEscaper element) throws EncodingException
  {
    setFromXml(element.getText());
    originalState = state;
    assigned = false;
    modified = false;
  }

  @Override
  boolean isModified()
  {
    return state != originalState || assigned;
  }
}
