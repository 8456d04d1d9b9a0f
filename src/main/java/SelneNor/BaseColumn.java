package SelneNor;

/** A field whose value is text: strings, amounts, dates, references and the like. */
public class BaseColumn extends QbField
{
  BaseColumn()
  {
  }

  BaseColumn(Object owner, String fieldName, String tagName, int addUsage, int modUsage, int flags)
  {
    super(owner, fieldName, tagName, addUsage, modUsage, flags);
  }

  /** The value as text ("" when unset). */
  String getValue()
  {
    return "";
  }

  @Override
  String valueText()
  {
    return getValue();
  }
}
