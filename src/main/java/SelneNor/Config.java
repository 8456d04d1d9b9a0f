package SelneNor;

import java.util.Hashtable;

/**
 * The provider's configuration: the settings that say what the data source supports (the
 * ConnectionProperty values, read through several names by the callers), the classes the
 * script engine may resolve by name, the scripts that stand for tables, and the engine
 * sessions a connection runs on.
 */
public final class Config {

  /** The provider's settings. */
  public static final TypedOptions provider = new TypedOptions();

  /** Classes resolved by name before the class loader is asked (ClassResolver2). */
  public static final Hashtable<String, Class> classMap = new Hashtable<String, Class>();

  /**
   * Operations that stand for tables, by table name: a Searchable, its class or class name
   * (ThreadUtil.resolveScript); such a table is read through the operation rather than its
   * schema script.
   */
  public static final Hashtable<String, Object> scripts = new Hashtable<String, Object>();

  // ---------------------------------------------------------------- other names of the settings

  public static final TypedOptions settings = provider;
  public static final TypedOptions current = provider;
  public static final TypedOptions values = provider;
  public static final TypedOptions global = provider;
  public static final TypedOptions instance = provider;
  public static final TypedOptions INSTANCE = provider;
  public static final TypedOptions defaults = provider;

  private Config() {
  }

  /**
   * A new chain of engine sessions: the schema scripts of the tables (RsbMetadataProvider) over
   * the provider's sys_* scripts (SysScriptConnection); for EngineType.EnhancedQuery the chain
   * is wrapped in the SQL engine (DelegatingConnection), which evaluates locally the parts of a
   * SELECT the scripts do not.
   */
  public static QbSession createSession(EngineType type) {
    QbSession session = new RsbMetadataProvider(new SysScriptConnection(null));
    if (type == EngineType.EnhancedQuery)
      session = new DelegatingConnection(session);
    return session;
  }
}
