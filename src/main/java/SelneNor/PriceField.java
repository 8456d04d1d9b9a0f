package SelneNor;

/** A price field (QBXML PRICETYPE): a decimal number with up to five decimals. */
class PriceField extends StringField2
{
  PriceField(Object owner, String value, String fieldName, String tagName, int addUsage, int modUsage, int flags)
  {
    super(owner, value, fieldName, tagName, addUsage, modUsage, flags);
  }

  @Override
  void setValue(String text) throws EncodingException
  {
    if (text != null && text.trim().length() > 0 && !AmountProperty.isNumber(text, 5))
      throw new QbException(106, "Invalid price: " + text);
    super.setValue(text == null ? "" : text.trim().replace(",", ""));
  }

  @Override
  void setFromXml(String text) throws EncodingException
  {
    this.value = text == null ? "" : text.trim();
  }
}
