package SelneNor;

/**
 * The kind of a SQL statement (Query.getType / Query.getOperation).
 */
public enum StatementType {
  UNPARSED,
  SELECT,
  INSERT,
  UPSERT,
  UPDATE,
  DELETE,
  GETDELETED,
  EXECUTE,
  CACHE,
  CREATE,
  DROP,
  ALTER;

  /** Whether a statement of this kind changes data. */
  public boolean isWrite() {
    return this == INSERT || this == UPSERT || this == UPDATE || this == DELETE;
  }
}
