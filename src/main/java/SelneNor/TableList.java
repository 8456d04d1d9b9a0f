package SelneNor;

/**
 * The tables (or views) of a metadata query, sorted by catalog, schema and name, with access
 * by position and by name and a filter on a name pattern.
 */
public class TableList extends ColumnCollection<TableInfo> {

  public TableList() {
    super(new TableInfo[0]);
  }

  public TableList(TableInfo[] tables) {
    super(tables == null ? new TableInfo[0] : tables);
  }

  public TableInfo getTable(int index) throws QbException3 {
    return get(index);
  }

  public String getCatalogName(int index) throws QbException3 {
    return get(index).getCatalogName();
  }

  public String getSchemaName(int index) throws QbException3 {
    return get(index).getSchemaName();
  }

  public String getName(int index) throws QbException3 {
    return get(index).getName();
  }

  public String getTableType(int index) throws QbException3 {
    return get(index).getTableType();
  }

  public TableInfo[] toArray() {
    return items.toArray(new TableInfo[items.size()]);
  }

  /** Keeps the tables whose name matches: match is a ColumnCollection.MATCH_* kind. */
  public void applyPattern(int match, String value) {
    filter(match, value == null ? "" : value);
  }

  @Override
  public int compare(TableInfo o1, TableInfo o2) {
    if (o1 == null || o2 == null)
      return 0;
    int c = compareKeys(o1.getCatalogName(), o2.getCatalogName());
    if (c != 0)
      return c;
    c = compareKeys(o1.getSchemaName(), o2.getSchemaName());
    if (c != 0)
      return c;
    return compareKeys(o1.getName(), o2.getName());
  }

  @Override
  protected String getKey(TableInfo item) {
    return item.getName();
  }

  // ---------------------------------------------------------------- other names

  public int getCount() {
    return size();
  }

  public String getCatalog(int index) throws QbException3 {
    return getCatalogName(index);
  }

  public String getSchema(int index) throws QbException3 {
    return getSchemaName(index);
  }
}
