package SelneNor;

/** A quantity, rate or percentage field (QBXML QUANTYPE / PERCENTTYPE): any decimal number. */
class RateProperty extends StringField2
{
  RateProperty(Object owner, String value, String fieldName, String tagName, int addUsage, int modUsage, int flags)
  {
    super(owner, value, fieldName, tagName, addUsage, modUsage, flags);
  }

  @Override
  void setValue(String text) throws EncodingException
  {
    if (text != null && text.trim().length() > 0 && !AmountProperty.isNumber(text, -1))
      throw new QbException(108, "Invalid number: " + text);
    super.setValue(text == null ? "" : text.trim().replace(",", ""));
  }

  @Override
  void setFromXml(String text) throws EncodingException
  {
    this.value = text == null ? "" : text.trim();
  }

  void setText(String text) throws EncodingException { setValue(text); }
}
