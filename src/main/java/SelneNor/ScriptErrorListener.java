package SelneNor;

/**
 * Receives the errors and messages of scripts.
 */
public interface ScriptErrorListener {

  public void report(Exception ex);

  public void report(String message);

  /** A message of a type (error, warning, info) with its description. */
  public void report(String type, String description);
}
