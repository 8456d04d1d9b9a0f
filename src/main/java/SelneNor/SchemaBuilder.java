package SelneNor;

import java.util.List;

/**
 * Resolves the columns of a result whose script gives its schema with the rows (schema rows,
 * marked @isschema, before the data rows): separates the schema rows from the data rows, builds
 * the columns they describe, and binds the statement's columns to them (SchemaColumnResolver).
 */
class SchemaBuilder extends SchemaColumnResolver {
  private final List<ParamMap> rows;
  private final ColumnInfoList columns;

  /** The schema read from the rows of a result of a table. */
  public SchemaBuilder(BaseConnection connection, String tableName, List<ParamMap> rows) throws QbException3 {
    this(connection, PagedSource.create(connection, tableName, rows));
  }

  private SchemaBuilder(BaseConnection connection, PagedSource source) throws QbException3 {
    super(connection, null, source.getColumns());
    this.rows = source.getRows();
    this.columns = source.getColumns();
  }

  /** The schema given apart from the (data) rows of a result of a table. */
  public SchemaBuilder(String tableName, List<ParamMap> rows, ColumnInfoList schema) {
    super(null, null, schema == null ? new ColumnInfoList() : schema);
    this.rows = rows;
    this.columns = schema == null ? new ColumnInfoList() : schema;
  }

  /** The data rows of the result. */
  public List<ParamMap> getRows() {
    return rows;
  }

  /** The columns the schema describes. */
  public ColumnInfoList getColumns() {
    return columns;
  }
}
