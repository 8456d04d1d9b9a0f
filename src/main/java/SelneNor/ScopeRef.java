package SelneNor;

/**
 * A named scope of access rights (global, or one by default).
 */
public class ScopeRef {
  public final String name;

  public ScopeRef(String name) {
    this.name = name;
  }
}
