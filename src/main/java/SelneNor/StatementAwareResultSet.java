package SelneNor;

/** A result set that is told the statement that produced it (ResultSet.getStatement). */
public interface StatementAwareResultSet {
  void setStatement(BaseStatement statement);
}
