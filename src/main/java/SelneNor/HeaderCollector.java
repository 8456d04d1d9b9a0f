/*
 * Field collector whose entries are string values; each added entry inherits the collector's
 * source, scope, label and kind.
 */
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
    // The attributes are copied after appending, so they reach only the new last element, not
    // earlier entries.
    this.entries.add(new StringValue(origin));
    ((StringValue)this.entries.lastElement()).setSource(this.source);
    ((StringValue)this.entries.lastElement()).setScope(this.scope);

    ((StringValue)this.entries.lastElement()).setLabel(this.label);
    ((StringValue)this.entries.lastElement()).setKind(this.kind);
  }
}
