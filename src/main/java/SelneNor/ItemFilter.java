package SelneNor;

/** The ReportItemFilter of a report: an item type, or a list of items. */
class ItemFilter extends ListFilterQuery
{
  private ItemType itemType = ItemType.NONE;

  ItemFilter()
  {
    super("ReportItemFilter");
  }

  public void setItemType(ItemType type)
  {
    itemType = type == null ? ItemType.NONE : type;
  }

  @Override
  protected void writeXml(StringBuffer sb)
  {
    if (itemType != ItemType.NONE)
      itemType.appendTo(sb);
    else
      super.writeXml(sb);
  }

  @Override
  public boolean hasValues()
  {
    return itemType != ItemType.NONE || super.hasValues();
  }
}
