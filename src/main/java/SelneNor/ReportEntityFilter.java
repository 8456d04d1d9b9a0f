/*
 * List filter that, once given a filter type other than NONE, writes only that type's XML and
 * counts as having values; with NONE it behaves as its superclass does.
 */
package SelneNor;

class ReportEntityFilter extends ListFilterQuery
{

  private EntityTypeFilterType filterType;

  public ReportEntityFilter()
  {
    super("ReportEntityFilter");
    filterType = EntityTypeFilterType.NONE;
  }

  public void setFilterType(EntityTypeFilterType filterType)
  {
    this.filterType = filterType;
  }

  @Override
  protected void writeXml(StringBuffer buf)
  {
    if(filterType != EntityTypeFilterType.NONE)
      filterType.appendTo(buf);
    else
      super.writeXml(buf);
  }

  @Override
  public boolean hasValues()
  {
    return filterType != EntityTypeFilterType.NONE || super.hasValues();
  }
}
