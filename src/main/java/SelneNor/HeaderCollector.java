package SelneNor;

class HeaderCollector extends BaseField
{
  private int headerCount = 0;

  HeaderCollector(Object locator, String column, String cv, String rn, String origin, int nullHint, int rf1, int rf2)
  {
    super(locator, column, cv, rn, origin, nullHint, rf1, rf2);
  }

  @Override
  public void addEntry(String origin)
  {
    this.entries.add(new FieldEntry(origin));
    ((FieldEntry)this.entries.lastElement()).setSource(this.source);
    ((FieldEntry)this.entries.lastElement()).setScope(this.scope);

    ((FieldEntry)this.entries.lastElement()).setLabel(this.label);
    ((FieldEntry)this.entries.lastElement()).setKind(this.kind);
  }
}
