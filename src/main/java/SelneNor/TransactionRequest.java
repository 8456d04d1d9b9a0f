package SelneNor;

/**
 * A CACHE statement: caches the rows of a SELECT in a table of the cache database.
 * <pre>
 *   CACHE [TEMP] [TRANSACTION 'id'] [table] [option ...] SELECT ...
 *   CACHE [table] [option ...] GETDELETED FROM source [WHERE ...]
 *   CACHE BEGIN | COMMIT | ROLLBACK TRANSACTION 'id'
 * </pre>
 * The options are WITH TRUNCATE (or TRUNCATE), SCHEMA ONLY, DROP EXISTING, ALTER SCHEMA,
 * AUTOCOMMIT, WRITE THROUGH, SUSPEND ERRORS, ALLOW MISSING PRIMARY KEY, CONTINUE ON ERROR,
 * SAMPLE ONLY, MERGE ROWS and TIMESTAMP 'value'. Without a table name the rows go to a table
 * named after the SELECT's table.
 */
public class TransactionRequest extends ResultSink3 {
  private static final int NONE = 0;
  private static final int BEGIN = 1;
  private static final int COMMIT = 2;
  private static final int ROLLBACK = 3;

  /** The rows are merged one by one into the table (individually replicated records). */
  public boolean mergeRows;

  private PagedRequestBase query;
  private int transactionAction = NONE;
  private String transactionId;
  private String timestamp;
  private boolean temp;
  private boolean truncateFirst;
  private boolean schemaOnly;
  private boolean dropExisting;
  private boolean alterSchema;
  private boolean autoCommit;
  private boolean writeThrough;
  private boolean suspendErrors;
  private boolean allowMissingPrimaryKey;
  private boolean continueOnError;
  private boolean sampleOnly;
  private boolean getDeleted;
  private boolean replicate;

  public TransactionRequest(SinkOptions options) {
    super(options);
  }

  public TransactionRequest(ForeignKeyString text, SinkOptions options) throws Exception {
    super(options);
    if (!(replicate = nextIs(text, "REPLICATE"))) {
      text.expect("CACHE");
    }
    ForeignKeyParser.parse(this, text);
    if (nextIs(text, "TEMP") || nextIs(text, "TEMPORARY")) {
      temp = true;
    }
    int action = nextIs(text, "BEGIN") ? BEGIN : nextIs(text, "COMMIT") ? COMMIT : nextIs(text, "ROLLBACK") ? ROLLBACK : NONE;
    if (action != NONE) {
      text.expect("TRANSACTION");
      transactionAction = action;
      transactionId = readText(text);
      ForeignKeyParser.parseEnd(this, text);
      return;
    }
    if (nextIs(text, "TRANSACTION")) {
      transactionId = readText(text);
    }
    if (startsTableName(text)) {
      String[] parts = ForeignKeyParser.parseTableName(text);
      this.tableName = parts[2];
      this.table = new TableReference(parts[0], parts[1], parts[2]);
    }
    readOptions(text);
    if (nextIs(text, "GETDELETED")) {
      getDeleted = true;
      query = ForeignKeyParser.parseSelect(new ForeignKeyString("SELECT * " + text.readRemaining()), options);
    } else {
      if (!ForeignKeyParser.isSelect(text)) {
        throw text.error(ErrorFactory2.localize("The CACHE statement requires a SELECT statement."));
      }
      query = ForeignKeyParser.parseSelect(text, options);
      ForeignKeyParser.parseEnd(this, text);
    }
    if (this.table == null) {
      this.tableName = query.getTableName();
      this.table = new TableReference(this.tableName);
    }
  }

  private void readOptions(ForeignKeyString text) throws Exception {
    while (true) {
      if (nextIs(text, "WITH")) {
        text.expect("TRUNCATE");
        truncateFirst = true;
      } else if (nextIs(text, "TRUNCATE")) {
        truncateFirst = true;
      } else if (nextIs(text, "SCHEMA")) {
        text.expect("ONLY");
        schemaOnly = true;
      } else if (nextIs(text, "DROP")) {
        text.expect("EXISTING");
        dropExisting = true;
      } else if (nextIs(text, "ALTER")) {
        text.expect("SCHEMA");
        alterSchema = true;
      } else if (nextIs(text, "AUTOCOMMIT")) {
        autoCommit = true;
      } else if (nextIs(text, "WRITE")) {
        text.expect("THROUGH");
        writeThrough = true;
      } else if (nextIs(text, "SUSPEND")) {
        text.expect("ERRORS");
        suspendErrors = true;
      } else if (nextIs(text, "ALLOW")) {
        text.expect("MISSING");
        text.expect("PRIMARY");
        text.expect("KEY");
        allowMissingPrimaryKey = true;
      } else if (nextIs(text, "CONTINUE")) {
        text.expect("ON");
        text.expect("ERROR");
        continueOnError = true;
      } else if (nextIs(text, "SAMPLE")) {
        text.expect("ONLY");
        sampleOnly = true;
      } else if (nextIs(text, "MERGE")) {
        text.expect("ROWS");
        mergeRows = true;
      } else if (nextIs(text, "TIMESTAMP")) {
        timestamp = readText(text);
      } else {
        return;
      }
    }
  }

  private static final String[] KEYWORDS = {"WITH", "TRUNCATE", "SCHEMA", "DROP", "ALTER", "AUTOCOMMIT", "WRITE",
      "SUSPEND", "ALLOW", "CONTINUE", "SAMPLE", "MERGE", "TIMESTAMP", "GETDELETED", "SELECT"};

  /** Whether a table name comes next: a quoted name, or a bare one that is no keyword of the statement. */
  private static boolean startsTableName(ForeignKeyString text) throws Exception {
    Token token = text.peekToken();
    if (token.isEmpty() || token.type != TokenType.Identifier) {
      return false;
    }
    if (token.quoted) {
      return true;
    }
    for (String keyword : KEYWORDS) {
      if (token.isKeyword(keyword)) {
        return false;
      }
    }
    return true;
  }

  private static boolean nextIs(ForeignKeyString text, String keyword) throws Exception {
    Token token = text.peekToken();
    if (!token.quoted && token.isKeyword(keyword)) {
      text.nextToken();
      return true;
    }
    return false;
  }

  private static String readText(ForeignKeyString text) throws Exception {
    Token token = text.nextToken();
    if (token.type != TokenType.Text && token.type != TokenType.Identifier && token.type != TokenType.Number) {
      throw text.error(ErrorFactory2.format("Expected a value but found [{0}].", token.isEmpty() ? "end of statement" : token.text));
    }
    return token.text;
  }

  // ---- what the statement asks for ----

  /** The SELECT whose rows are cached (for GETDELETED, the rows of the source to check). */
  public PagedRequestBase getQuery() {
    return query;
  }

  public PagedRequestBase getFromItem() {
    return query;
  }

  /** The name of the cache table. */
  public String getName() {
    return getTableName();
  }

  /**
   * The names of the plain columns the SELECT reads from the table (named by itself or its
   * alias; unqualified columns count for every table); empty for SELECT *.
   */
  public java.util.Vector<String> getFieldValues(String table) {
    java.util.Vector<String> names = new java.util.Vector<String>();
    if (query == null) {
      return names;
    }
    for (ColumnAlias item : query.getColumns()) {
      if (!(item instanceof ColumnRef) || ((ColumnRef) item).isStar()) {
        continue;
      }
      String qualifier = item.getQualifier();
      if (qualifier == null || table == null || qualifier.equalsIgnoreCase(table)
          || (item.getTable() != null && table.equalsIgnoreCase(item.getTable().getTableName()))) {
        names.add(item.getName());
      }
    }
    return names;
  }

  public boolean isBeginTransaction() {
    return transactionAction == BEGIN;
  }

  public boolean isCommitTransaction() {
    return transactionAction == COMMIT;
  }

  public boolean isRollbackTransaction() {
    return transactionAction == ROLLBACK;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public boolean hasTimestamp() {
    return timestamp != null && timestamp.length() > 0;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public boolean isTemp() {
    return temp;
  }

  public boolean isTruncateFirst() {
    return truncateFirst;
  }

  public boolean isSchemaOnly() {
    return schemaOnly;
  }

  public boolean isDropExisting() {
    return dropExisting;
  }

  public boolean isAlterSchema() {
    return alterSchema;
  }

  public boolean isAutoCommit() {
    return autoCommit;
  }

  public boolean isWriteThrough() {
    return writeThrough;
  }

  public boolean isSuspendErrors() {
    return suspendErrors;
  }

  public boolean isAllowMissingPrimaryKey() {
    return allowMissingPrimaryKey;
  }

  public boolean isContinueOnError() {
    return continueOnError;
  }

  public boolean isSampleOnly() {
    return sampleOnly;
  }

  /** A REPLICATE statement: the table is kept up to date by TableReplicator. */
  public boolean isReplicate() {
    return replicate;
  }

  public boolean isGetDeleted() {
    return getDeleted;
  }

  @Override
  public void accept(SqlVisitor visitor) throws Exception {
    visitor.visit((ResultSink3) this);
    if (query != null) {
      query.accept(visitor);
    }
  }

  /** The statement as SQL. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(replicate ? "REPLICATE" : "CACHE");
    if (temp) {
      sb.append(" TEMP");
    }
    if (transactionAction != NONE) {
      String verb = transactionAction == BEGIN ? "BEGIN" : transactionAction == COMMIT ? "COMMIT" : "ROLLBACK";
      return sb.append(' ').append(verb).append(" TRANSACTION ").append(quoteText(transactionId)).toString();
    }
    if (transactionId != null) {
      sb.append(" TRANSACTION ").append(quoteText(transactionId));
    }
    if (getTableName() != null) {
      sb.append(' ').append(ForeignKeyParser.quoteName(getTableName()));
    }
    sb.append(truncateFirst ? " WITH TRUNCATE" : "").append(schemaOnly ? " SCHEMA ONLY" : "")
        .append(dropExisting ? " DROP EXISTING" : "").append(alterSchema ? " ALTER SCHEMA" : "")
        .append(autoCommit ? " AUTOCOMMIT" : "").append(writeThrough ? " WRITE THROUGH" : "")
        .append(suspendErrors ? " SUSPEND ERRORS" : "").append(allowMissingPrimaryKey ? " ALLOW MISSING PRIMARY KEY" : "")
        .append(continueOnError ? " CONTINUE ON ERROR" : "").append(sampleOnly ? " SAMPLE ONLY" : "")
        .append(mergeRows ? " MERGE ROWS" : "");
    if (timestamp != null) {
      sb.append(" TIMESTAMP ").append(quoteText(timestamp));
    }
    if (query != null) {
      String select = query.toString();
      sb.append(' ').append(getDeleted ? "GETDELETED " + select.substring(select.toUpperCase().indexOf("FROM ")) : select);
    }
    return sb.toString();
  }

  private static String quoteText(String value) {
    return "'" + value.replace("'", "''") + "'";
  }

  @Override
  public Object clone() {
    TransactionRequest copy = new TransactionRequest(options);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(ResultSink3 other) {
    super.copyFrom(other);
    TransactionRequest o = (TransactionRequest) other;
    this.mergeRows = o.mergeRows;
    this.query = o.query == null ? null : (PagedRequestBase) o.query.clone();
    this.transactionAction = o.transactionAction;
    this.transactionId = o.transactionId;
    this.timestamp = o.timestamp;
    this.temp = o.temp;
    this.truncateFirst = o.truncateFirst;
    this.schemaOnly = o.schemaOnly;
    this.dropExisting = o.dropExisting;
    this.alterSchema = o.alterSchema;
    this.autoCommit = o.autoCommit;
    this.writeThrough = o.writeThrough;
    this.suspendErrors = o.suspendErrors;
    this.allowMissingPrimaryKey = o.allowMissingPrimaryKey;
    this.continueOnError = o.continueOnError;
    this.sampleOnly = o.sampleOnly;
    this.getDeleted = o.getDeleted;
    this.replicate = o.replicate;
  }
}
