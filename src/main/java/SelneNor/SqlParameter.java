package SelneNor;

/**
 * A value bound to a parameter of a cache statement, with its java.sql.Types type and,
 * for logging, an optional name.
 */
public class SqlParameter {
  private int type;
  private Object value;
  private String name;

  public SqlParameter(int type, Object value) {
    this.type = type;
    this.value = value;
  }

  public int getType() {
    return type;
  }

  public Object getValue() {
    return value;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return (name == null ? "" : name + "=") + value;
  }
}
