package SelneNor;

/** A predefined date range of a report (ReportDateMacro, ReportModifiedDateRangeMacro). */
class DateMacroFilter extends EnumBase
{
  private DateRangeMacro macro;

  DateMacroFilter(DateRangeMacro macro, String name)
  {
    super(name);
    setMacro(macro);
  }

  public DateRangeMacro getMacro()
  {
    return macro;
  }

  public void setMacro(DateRangeMacro macro)
  {
    this.macro = macro == null ? DateRangeMacro.UNSPECIFIED : macro;
  }

  @Override
  protected void writeXml(StringBuffer sb)
  {
    sb.append(XmlEscaper.escape(macro.getValue()));
  }

  @Override
  public boolean hasValues()
  {
    return macro != DateRangeMacro.UNSPECIFIED;
  }
}
