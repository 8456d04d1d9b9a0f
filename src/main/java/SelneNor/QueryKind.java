package SelneNor;

/**
 * The kind of statement a query runs.
 */
public enum QueryKind {
  SELECT,
  INSERT,
  UPDATE,
  DELETE
}
