package SelneNor;

/**
 * How much of a query the data source can evaluate itself: all of it (Complete), or only a
 * part, the rest being evaluated by the SQL engine (Partial).
 */
public enum ResultCompleteness {
  Complete,
  Partial
}
