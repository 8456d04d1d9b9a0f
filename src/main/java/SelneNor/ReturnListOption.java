package SelneNor;

/** ReturnRows or ReturnColumns of a report: which rows or columns it returns. */
class ReturnListOption extends EnumBase
{
  private ReturnRowsType returnType = ReturnRowsType.NONE;

  ReturnListOption(String name)
  {
    super(name);
  }

  public void setReturnType(ReturnRowsType type)
  {
    returnType = type == null ? ReturnRowsType.NONE : type;
  }

  public ReturnRowsType getReturnType()
  {
    return returnType;
  }

  @Override
  protected void writeXml(StringBuffer sb)
  {
    sb.append(XmlEscaper.escape(returnType.getValue()));
  }

  @Override
  public boolean hasValues()
  {
    return returnType != ReturnRowsType.NONE;
  }
}
