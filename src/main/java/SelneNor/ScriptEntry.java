package SelneNor;

/**
 * A script known to a context by name, with its parsed definition.
 */
public class ScriptEntry {
  private final String name;
  private final ScriptTag definition;

  public ScriptEntry(String name, ScriptTag definition) {
    this.name = name;
    this.definition = definition;
  }

  public String getName() {
    return name;
  }

  /** The parsed script; its info gives the script's inputs and outputs. */
  public ScriptTag getDefinition() {
    return definition;
  }
}
