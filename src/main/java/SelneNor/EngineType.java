package SelneNor;

/**
 * The query engine a provider connection runs its statements through (see
 * BaseConnection.getEngine and Config.createSession).
 */
public enum EngineType {
  /** The provider's scripts: the table schemas (.rsd) over the sys_* scripts. */
  Default,
  /** The same scripts behind the local SQL engine, which evaluates what the source cannot
   *  (joins, aggregates, functions); chosen with SupportEnhancedSQL. */
  EnhancedQuery
}
