package SelneNor;

/** A date field (QBXML DATETYPE, yyyy-MM-dd); a date and time (DATETIMETYPE) is also taken. */
class StringProperty extends StringField2
{
  StringProperty(Object owner, String value, String fieldName, String tagName, int addUsage, int modUsage, int flags)
  {
    super(owner, value, fieldName, tagName, addUsage, modUsage, flags);
  }

  /** Whether text is yyyy-MM-dd, optionally followed by a time. */
  static boolean isDate(String text)
  {
    String t = text.trim();
    if (t.length() < 10)
      return false;
    for (int i = 0; i < 10; i++)
    {
      char c = t.charAt(i);
      if (i == 4 || i == 7 ? c != '-' : !Character.isDigit(c))
        return false;
    }
    int month = Integer.parseInt(t.substring(5, 7));
    int day = Integer.parseInt(t.substring(8, 10));
    if (month < 1 || month > 12 || day < 1 || day > 31)
      return false;
    return t.length() == 10 || t.charAt(10) == 'T' || t.charAt(10) == ' ';
  }

  @Override
  void setValue(String text) throws EncodingException
  {
    if (text != null && text.trim().length() > 0 && !isDate(text))
      throw new QbException(103, "Invalid date format: " + text + " (yyyy-MM-dd expected)");
    super.setValue(text == null ? "" : text.trim());
  }

  @Override
  void setFromXml(String text) throws EncodingException
  {
    this.value = text == null ? "" : text.trim();
  }

  void setText(String text) throws EncodingException { setValue(text); }
}
