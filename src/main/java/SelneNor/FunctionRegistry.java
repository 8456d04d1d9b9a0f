/*
 * Keeps function definitions in three tables keyed by upper-cased name. One table is static and
 * shared by all instances; it is filled once at class load from BuiltinFunctions and
 * configuration. Two per-instance tables are filled by registerLocal and addFunction. Lookup tries
 * the registerLocal table, then the shared table, then the addFunction table when local lookup is
 * allowed, so names are case-insensitive and earlier tables hide later ones. resolveFunction
 * layers a configured resolution mode on top, either bypassing lookup or substituting a generic
 * definition for unknown names.
 */
package SelneNor;

import java.util.Hashtable;

public class FunctionRegistry
  implements ObjectStore
{
  private static Hashtable<String, FunctionDefinition> BUILTINS;
  private Hashtable<String, FunctionDefinition> userFunctions;
  private Hashtable<String, FunctionDefinition> localFunctions;
  private boolean allowLocal = true;

  static {
    registerBuiltins();
  }

  /**
   * Runs from the static initializer. Configured server-side names are upper-cased. When the
   * SourceResolvesFunctions setting matches WithoutPrecedence, its default here, an existing
   * builtin keeps its entry; otherwise the configured one replaces it. CASE, CAST and
   * SCOPE_IDENTITY are then added only if absent, so a builtin or configured entry with those
   * names is kept.
   */
  static void registerBuiltins() {
    BUILTINS = BuiltinFunctions.create();
    boolean withoutPrecedence = StringUtils2.matches("WithoutPrecedence", Config.instance.getString(ConnectionProperty.SourceResolvesFunctions, "WithoutPrecedence"));
    String[] functions = Config.instance.getStringArray(ConnectionProperty.ServerSideFunctions, (String[])null);
    for (int i = 0; (functions != null) && (i < functions.length); i++) {
      String funcUpper = functions[i].toUpperCase();
      GenericFunction func;
      if (funcUpper.equals("SUM"))
      {
        func = new GenericFunction("SUM", 8, 1, 1);
      }
      else if (funcUpper.equals("AVG"))
      {
        func = new GenericFunction("AVG", -1, 1, 1);
      }
      else if (funcUpper.equals("MIN"))
      {
        func = new GenericFunction("MIN", -1, 1, 1);
      }
      else if (funcUpper.equals("MAX"))
      {
        func = new GenericFunction("MAX", -1, 1, 1);
      }
      else if (funcUpper.equals("COUNT"))
      {
        func = new GenericFunction("COUNT", 4, 0, 1);
      }
      else if (funcUpper.equals("COUNT_DISTINCT"))
      {
        func = new GenericFunction("COUNT_DISTINCT", 4, 1, 1);
      }
      else
      {
        func = new GenericFunction(funcUpper, -1, 0, 255);
      }

      if ((!withoutPrecedence) || (!BUILTINS.containsKey(funcUpper))) {
        BUILTINS.put(funcUpper, func);
      }
    }
    if (!BUILTINS.containsKey("CASE")) {
      BUILTINS.put("CASE", new CaseFunction());
    }
    if (!BUILTINS.containsKey("CAST")) {
      BUILTINS.put("CAST", new CastFunction());
    }
    if (!BUILTINS.containsKey("SCOPE_IDENTITY"))
      BUILTINS.put("SCOPE_IDENTITY", new ScopeIdentityFunction());
  }

  /**
   * Writes into the static table, so the definition is visible to every registry and replaces any
   * entry of the same name; a null function or empty name is ignored.
   */
  public static void registerGlobal(FunctionDefinition func)
  {
    String name = func == null ? null : func.getName();
    if (StringUtils2.isNullOrEmpty(name)) return;
    String funcName = name.toUpperCase();

    if (BUILTINS == null)
      BUILTINS = new Hashtable();
    BUILTINS.put(funcName, func);
  }

  /**
   * Entries here are looked up before the shared table, so they override builtins of the same name
   * for this instance only; registering a name again replaces it silently.
   */
  public void registerLocal(FunctionDefinition func)
  {
    String name = func == null ? null : func.getName();
    if (StringUtils2.isNullOrEmpty(name)) return;
    String funcName = name.toUpperCase();

    if (userFunctions == null)
      userFunctions = new Hashtable();
    userFunctions.put(funcName, func);
  }

  public void setAllowLocal(boolean b)
  {
    allowLocal = b;
  }

  @Override
  public FunctionDefinition getFunction(String funcName)
    throws Exception
  {
    FunctionDefinition func = lookupFunction(funcName);
    if (func == null) {
      throw new QbException3("Functions", ErrorFactory2.format("Unknown function: {0}", new Object[] { funcName }));
    }

    return func;
  }

  /**
   * Passes a fixed non-empty table name, so the table-name condition in resolveFunction is always
   * met here; a null mode means plain lookup.
   */
  @Override
  public FunctionDefinition findFunction(String funcName)
    throws Exception
  {
    return resolveFunction(this, "DummyTableName", funcName, 
      Config.instance.getString(ConnectionProperty.SourceResolvesFunctions, (String)null));
  }

  /**
   * Unlike registerLocal, this rejects a name that any lookup already finds, throwing
   * QbException3. While local lookup is disabled the addFunction table is not consulted, so adding
   * a name already stored there replaces it.
   */
  @Override
  public void addFunction(FunctionDefinition func)
    throws Exception
  {
    String name = func == null ? null : func.getName();
    if (StringUtils2.isNullOrEmpty(name)) return;
    String funcUpper = name.toUpperCase();

    if (lookupFunction(name) != null) {
      throw new QbException3("Functions", ErrorFactory2.format("The function '{0}' already exists.", new Object[] { name }));
    }

    if (localFunctions == null) {
      localFunctions = new Hashtable();
    }
    localFunctions.put(funcUpper, func);
  }

  /**
   * Mode names are compared case-insensitively. Disable skips the registry for seven fixed names
   * and returns a new instance. FullFunction returns a generic definition for any name.
   * UnregisteredFunction asks the store first and uses a generic definition only on failure. Those
   * last two need a non-empty table name unless SupportNoTableQuery is true; without that they
   * fall back to plain store lookup, whose exception propagates, as it does for null or other
   * modes.
   */
  public static FunctionDefinition resolveFunction(ObjectStore store, String tableName, String funcName, String resolutionMode)
    throws Exception
  {
    FunctionDefinition resolved = null;
    boolean allowUntableFunctions = Config.instance.getBoolean(ConnectionProperty.SupportNoTableQuery, false);

    boolean emptyTableName = StringUtils2.isNullOrEmpty(tableName);
    if ((resolutionMode != null) && (resolutionMode.equalsIgnoreCase("Disable")))
    {
      resolved = resolveBuiltin(store, funcName);
    }
    else
    {
      if ((resolutionMode != null) && (resolutionMode.equalsIgnoreCase("FullFunction")) && ((!emptyTableName) || (allowUntableFunctions)))
      {
        resolved = new GenericFunction(funcName.toUpperCase(), -1, 0, 1000);
      }
      else
      {
        try
        {
          resolved = store.getFunction(funcName);
        }
        catch (Exception x)
        {
          if ((resolutionMode == null) || (!resolutionMode.equalsIgnoreCase("UnregisteredFunction")) || ((emptyTableName) && (!allowUntableFunctions))) {
            throw x;
          }

          resolved = new GenericFunction(funcName.toUpperCase(), -1, 0, 1000);
        }
      }
    }
    return resolved;
  }

  /**
   * Any exception, such as an unknown name, is reported as unsupported rather than thrown; the
   * empty default mode behaves like null.
   */
  @Override
  public boolean isFunctionSupported(String tableName, String funcName)
  {
    try
    {
      FunctionDefinition fd = resolveFunction(this, tableName, funcName, 
        Config.instance.getString(ConnectionProperty.SourceResolvesFunctions, ""));
      return (fd != null) && (fd.isSupported());
    }
    catch (Exception x) {
    }
    return false;
  }

  private FunctionDefinition lookupFunction(String funcName)
    throws Exception
  {
    // Null or empty names throw rather than return null, so getFunction reports them as unknown
    // with an empty name.
    if (StringUtils2.isNullOrEmpty(funcName)) {
      throw new QbException3("Functions", ErrorFactory2.format("Unknown function: {0}", new Object[] { "" }));
    }

    FunctionDefinition func = null;
    String funcUpper = funcName.toUpperCase();
    if ((userFunctions != null) && (userFunctions.containsKey(funcUpper)))
    {
      func = userFunctions.get(funcUpper);
    }
    else if ((BUILTINS != null) && (BUILTINS.containsKey(funcUpper)))
    {
      func = BUILTINS.get(funcUpper);
    }
    else if ((allowLocal) && (localFunctions != null) && (localFunctions.containsKey(funcUpper)))
    {
      func = localFunctions.get(funcUpper);
    }

    return func;
  }

  private static FunctionDefinition resolveBuiltin(ObjectStore store, String funcName)
    throws Exception
  {
    FunctionDefinition fd = null;
    if (funcName.equalsIgnoreCase("CAST")) {
      fd = new CastFunction();
    } else if (funcName.equalsIgnoreCase("CASE")) {
      fd = new CaseFunction();
    } else if (funcName.equalsIgnoreCase("COUNT")) {
      fd = new CountFunction();
    } else if (funcName.equalsIgnoreCase("SUM")) {
      fd = new SumFunction();
    } else if (funcName.equalsIgnoreCase("AVG")) {
      fd = new AvgFunction();
    } else if (funcName.equalsIgnoreCase("MIN")) {
      fd = new MinFunction2();
    } else if (funcName.equalsIgnoreCase("MAX")) {
      fd = new MaxFunction();
    } else {
      fd = store.getFunction(funcName);
    }
    return fd;
  }
}
