package SelneNor;

/**
 * Reads the tokens of a SQL text (ForeignKeyString) and keeps the text read since the last
 * clearBuffer, so that a caller can copy the text around the tokens it replaces (e.g. the
 * parameters QuickBooksUtil.substituteParameters writes values for).
 */
public class SqlTokenizer extends ForeignKeyString {
  private final String sql;
  private int mark;

  public SqlTokenizer(String sql) {
    super(sql);
    this.sql = sql == null ? "" : sql;
  }

  /** Whether only white space is left. */
  public boolean atEnd() {
    return isEnd();
  }

  /** The text from the last clearBuffer (or the start) to the end of the last token read. */
  public String getConsumed() {
    int end = Math.min(getPosition(), sql.length());
    return mark >= end ? "" : sql.substring(mark, end);
  }

  /** Starts the consumed text anew at the current position. */
  public void clearBuffer() {
    mark = Math.min(getPosition(), sql.length());
  }
}
