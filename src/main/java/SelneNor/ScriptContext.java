package SelneNor;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values that describe what the scripts run by the current thread are doing (e.g. a
 * "description" of the listing a system script produces); each thread has its own.
 */
public class ScriptContext {
  private static final ThreadLocal<ScriptContext> CURRENT = new ThreadLocal<ScriptContext>() {
    protected ScriptContext initialValue() {
      return new ScriptContext();
    }
  };

  private final Map<String, String> values = new HashMap<String, String>();

  /** The context of the current thread. */
  public static ScriptContext getInstance() {
    return CURRENT.get();
  }

  public void setValue(String name, String value) {
    if (value == null)
      values.remove(name.toLowerCase());
    else
      values.put(name.toLowerCase(), value);
  }

  public String getValue(String name) {
    return values.get(name.toLowerCase());
  }
}
