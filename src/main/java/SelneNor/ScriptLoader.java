package SelneNor;

/**
 * Loads a script (from a file, a resource, a database or a template) and runs it.
 */
public interface ScriptLoader {

  /** The loaded script. */
  public ScriptTag getTag() throws QbException3;

  /** Runs the script against a context. */
  public void flush(RequestContext context) throws QbException3;

  public default ScriptTag getScript() throws QbException3 {
    return getTag();
  }

  public default void run(RequestContext context) throws QbException3 {
    flush(context);
  }
}
