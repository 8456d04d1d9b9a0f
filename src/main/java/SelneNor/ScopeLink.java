package SelneNor;

/**
 * Links a scope to the entity (table) it grants access to.
 */
public class ScopeLink {
  public final ScopeRef scope;
  public final String entityName;

  public ScopeLink(ScopeRef scope, String entityName) {
    this.scope = scope;
    this.entityName = entityName;
  }
}
