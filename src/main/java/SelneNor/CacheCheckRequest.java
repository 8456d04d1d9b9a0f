package SelneNor;

/**
 * A CHECKCACHE statement: compares a cache table with its source and, WITH REPAIR, removes the
 * stale rows and caches the missing ones again.
 * <pre>
 *   CHECKCACHE cacheTable [AGAINST sourceTable] [WITH REPAIR] [START 'date'] [END 'date']
 * </pre>
 * Without AGAINST the source table has the cache table's name.
 */
public class CacheCheckRequest extends ResultSink3 {

  /** The columns to check: those of the named table. */
  public static class Columns {
    public String columnList;
  }

  /** A date bound of the range to check, read from its literal. */
  public static class DateBound extends DateFormatter2 {
    private final String literal;

    public DateBound(String literal) throws QbException3 {
      super(literal);
      this.literal = literal;
    }

    /** The date the literal stands for. */
    public DateFormatter2 getValue() {
      return new DateFormatter2(getDate());
    }

    public String getLiteral() {
      return literal;
    }
  }

  /** The source table (AGAINST), else the cache table. */
  public String tableName;
  /** The cache table when it is not named like the source. */
  public String alternateTable;
  public boolean useAlternate;
  public Columns columnSpec = new Columns();
  /** WITH REPAIR: stale rows are deleted from the cache. */
  public boolean deleteStale;
  public DateBound startDate;
  public DateBound endDate;

  public CacheCheckRequest(SinkOptions options) {
    super(options);
  }

  public CacheCheckRequest(ForeignKeyString text, SinkOptions options) throws Exception {
    super(options);
    text.expect("CHECKCACHE");
    String[] cache = ForeignKeyParser.parseTableName(text);
    if (StringUtils2.isNullOrEmpty(cache[2])) {
      throw text.error(ErrorFactory2.localize("Expected table name but statement ended prematurely."));
    }
    tableName = cache[2];
    if (text.peekToken().isKeyword("AGAINST")) {
      text.nextToken();
      String[] source = ForeignKeyParser.parseTableName(text);
      if (!source[2].equalsIgnoreCase(cache[2])) {
        alternateTable = cache[2];
        useAlternate = true;
      }
      tableName = source[2];
    }
    while (true) {
      Token token = text.peekToken();
      if (token.isKeyword("WITH")) {
        text.nextToken();
        text.expect("REPAIR");
        deleteStale = true;
      } else if (token.isKeyword("START")) {
        text.nextToken();
        startDate = new DateBound(text.nextToken().text);
      } else if (token.isKeyword("END")) {
        text.nextToken();
        endDate = new DateBound(text.nextToken().text);
      } else {
        break;
      }
    }
    ForeignKeyParser.parseEnd(this, text);
    columnSpec.columnList = tableName;
    this.table = new TableReference(useAlternate ? alternateTable : tableName);
  }

  @Override
  public void accept(SqlVisitor visitor) throws Exception {
    visitor.visit((ResultSink3) this);
  }

  /** The statement as SQL. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("CHECKCACHE ");
    sb.append(ForeignKeyParser.quoteName(useAlternate ? alternateTable : tableName));
    if (useAlternate) {
      sb.append(" AGAINST ").append(ForeignKeyParser.quoteName(tableName));
    }
    if (deleteStale) {
      sb.append(" WITH REPAIR");
    }
    if (startDate != null) {
      sb.append(" START '").append(startDate.getLiteral().replace("'", "''")).append("'");
    }
    if (endDate != null) {
      sb.append(" END '").append(endDate.getLiteral().replace("'", "''")).append("'");
    }
    return sb.toString();
  }

  @Override
  public Object clone() {
    CacheCheckRequest copy = new CacheCheckRequest(options);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(ResultSink3 other) {
    super.copyFrom(other);
    CacheCheckRequest o = (CacheCheckRequest) other;
    this.tableName = o.tableName;
    this.alternateTable = o.alternateTable;
    this.useAlternate = o.useAlternate;
    this.columnSpec = new Columns();
    this.columnSpec.columnList = o.columnSpec.columnList;
    this.deleteStale = o.deleteStale;
    this.startDate = o.startDate;
    this.endDate = o.endDate;
  }
}
