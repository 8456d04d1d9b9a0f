package SelneNor;

/**
 * The parameters (and result columns) of stored procedures as the metadata gives them, in
 * order, with access by position and by name.
 */
public class ProcedureParameterList extends ColumnCollection<ForeignKeyInfo> {

  public ProcedureParameterList() {
    super(new ForeignKeyInfo[0]);
  }

  public ProcedureParameterList(ForeignKeyInfo[] parameters) {
    super(parameters == null ? new ForeignKeyInfo[0] : parameters);
  }

  public ForeignKeyInfo getParameter(int index) throws QbException3 {
    return get(index);
  }

  public String getCatalogName(int index) throws QbException3 {
    return get(index).getCatalogName();
  }

  public String getSchemaName(int index) throws QbException3 {
    return get(index).getSchemaName();
  }

  public String getProcedureName(int index) throws QbException3 {
    return get(index).getProcedureName();
  }

  public String getParameterName(int index) throws QbException3 {
    return get(index).getParameterName();
  }

  /** DatabaseMetaData.procedureColumnIn (1), InOut (2) or Out (4). */
  public int getDirection(int index) throws QbException3 {
    return get(index).getDirection();
  }

  /** The java.sql.Types type. */
  public int getDataType(int index) throws QbException3 {
    return get(index).getDataType();
  }

  public int getLength(int index) throws QbException3 {
    return get(index).getLength();
  }

  public int getOrdinal(int index) throws QbException3 {
    return get(index).getOrdinal();
  }

  public String getUniqueName(int index) throws QbException3 {
    return get(index).getUniqueName();
  }

  @Override
  public int compare(ForeignKeyInfo o1, ForeignKeyInfo o2) {
    if (o1 == null || o2 == null)
      return 0;
    int c = compareKeys(o1.getProcedureName(), o2.getProcedureName());
    return c != 0 ? c : Integer.compare(o1.getOrdinal(), o2.getOrdinal());
  }

  @Override
  protected String getKey(ForeignKeyInfo item) {
    return item.getParameterName();
  }

  // ---------------------------------------------------------------- other names

  public int getCount() {
    return size();
  }

  public int getKind(int index) throws QbException3 {
    return getDirection(index);
  }

  public String getCatalog(int index) throws QbException3 {
    return getCatalogName(index);
  }

  public String getSchema(int index) throws QbException3 {
    return getSchemaName(index);
  }

  public String getTable(int index) throws QbException3 {
    return getProcedureName(index);
  }

  public String getColumnName(int index) throws QbException3 {
    return getParameterName(index);
  }

  public int getSize(int index) throws QbException3 {
    return getLength(index);
  }

  public int getType(int index) throws QbException3 {
    return getDataType(index);
  }

  public String getId(int index) throws QbException3 {
    return getUniqueName(index);
  }
}
