package SelneNor;

/** A dollar amount field (QBXML AMTTYPE): an optional sign, digits and up to two decimals. */
class AmountProperty extends StringField2
{
  AmountProperty(Object owner, String value, String fieldName, String tagName, int addUsage, int modUsage, int flags)
  {
    super(owner, value, fieldName, tagName, addUsage, modUsage, flags);
  }

  /** Checks a decimal number: sign, digits, a point and at most maxDecimals decimals (-1: any). */
  static boolean isNumber(String text, int maxDecimals)
  {
    String t = text.trim();
    if (t.startsWith("-") || t.startsWith("+"))
      t = t.substring(1);
    if (t.length() == 0)
      return false;
    int point = t.indexOf('.');
    String whole = point < 0 ? t : t.substring(0, point);
    String frac = point < 0 ? "" : t.substring(point + 1);
    if (whole.length() == 0 && frac.length() == 0)
      return false;
    for (int i = 0; i < whole.length(); i++)
      if (!Character.isDigit(whole.charAt(i)) && whole.charAt(i) != ',')
        return false;
    for (int i = 0; i < frac.length(); i++)
      if (!Character.isDigit(frac.charAt(i)))
        return false;
    return maxDecimals < 0 || frac.length() <= maxDecimals;
  }

  @Override
  void setValue(String text) throws EncodingException
  {
    if (text != null && text.trim().length() > 0 && !isNumber(text, 2))
      throw new QbException(106, "Invalid dollar amount: " + text);
    super.setValue(text == null ? "" : text.trim().replace(",", ""));
  }

  @Override
  void setFromXml(String text) throws EncodingException
  {
    this.value = text == null ? "" : text.trim();
  }

  void setText(String text) throws EncodingException { setValue(text); }
}
