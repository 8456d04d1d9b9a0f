package SelneNor;

/** A boolean field kept as three states: 0 unset, 1 true, 2 false. */
class EnumField extends QbField
{
  public static final int NOT_SET = 0;
  public static final int TRUE = 1;
  public static final int FALSE = 2;

  private int state;
  private int originalState;

  EnumField(Object owner, int value, String fieldName, String tagName, int addUsage, int modUsage, int flags)
  {
    super(owner, fieldName, tagName, addUsage, modUsage, flags);
    state = value;
    originalState = value;
  }

  int getValue()
  {
    return state;
  }

  void setValue(int value) throws EncodingException
  {
    if (value < NOT_SET || value > FALSE)
      throw new QbException(104, "Illegal value " + value + " for " + getTagName());
    state = value;
    setAssigned(true);
  }

  @Override
  String valueText()
  {
    return state == TRUE ? "true" : state == FALSE ? "false" : "";
  }

  @Override
  void setFromXml(String text) throws EncodingException
  {
    String t = text == null ? "" : text.trim();
    if (t.length() == 0)
      state = NOT_SET;
    else if (t.equalsIgnoreCase("true") || t.equals("1"))
      state = TRUE;
    else if (t.equalsIgnoreCase("false") || t.equals("0"))
      state = FALSE;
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
