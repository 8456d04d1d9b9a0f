package SelneNor;

/**
 * Loads a script (from a file, a resource, a database or a template) and runs it.
 */
public interface ScriptLoader {

  /** The loaded script; null while it is not loaded. */
  public ScriptTag getTag();

  /** Runs the script against a context. */
  public void flush(RequestContext context) throws QbException3;

  public default ScriptTag getScript() {
    return getTag();
  }

  public default void run(RequestContext context) throws QbException3 {
    flush(context);
  }
}
