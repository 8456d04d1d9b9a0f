/*
 * Holds a name and DataType fixed at construction plus a value that is set later and is null until
 * then; matchesName compares names case-sensitively with equals.
 */
package SelneNor;

class NamedValue3
{
  private String name;
  private DataType type;
  private Object value;

  public NamedValue3(String name, DataType type)
  {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return this.name;
  }

  public DataType getType() {
    return this.type;
  }

  public Object getValue() {
    return this.value;
  }

  public void setValue(Object appData) {
    this.value = appData;
  }

  public boolean matchesName(String name) {
    return this.name.equals(name);
  }
}
