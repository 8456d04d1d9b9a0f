package SelneNor;

import java.util.Vector;

/**
 * An option of the command line as the AliasRegistry holds it: its name, an optional alias
 * (both kept normalized, see NameNormalizer) and the values given for it, in order.
 */
public class AliasEntry {
  private String name;
  private String alias;
  private Vector<String> values = new Vector<String>();

  public AliasEntry(String name) {
    this(name, null);
  }

  public AliasEntry(String name, String alias) {
    this.name = NameNormalizer.normalize(name);
    this.alias = alias == null ? null : NameNormalizer.normalize(alias);
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  public Vector<String> getValues() {
    return values;
  }

  public void addValue(String value) {
    values.add(value);
  }
}
