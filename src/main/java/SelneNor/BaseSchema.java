package SelneNor;

/**
 * The columns of a result a statement is bound to, and the connection and name (table or query)
 * they belong to. A subclass builds the columns and completes them for a statement.
 */
abstract class BaseSchema {
  protected final BaseConnection connection;
  protected final String name;
  protected ColumnInfoList schema;

  protected BaseSchema(BaseConnection connection, String name, ColumnInfoList schema) {
    this.connection = connection;
    this.name = name;
    this.schema = schema;
  }

  /** Completes the schema for the statement bound to it. */
  public abstract void initialize(ResultSink3 statement) throws QbException3;

  public ColumnInfoList getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }
}
