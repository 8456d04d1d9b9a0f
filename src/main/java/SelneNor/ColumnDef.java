package SelneNor;

/**
 * A column of a metadata table kept in the cache (sys_tables, sys_tablecolumns, ...): its name,
 * position, driver type name and size.
 */
class ColumnDef {
  public static final String DEFAULT_TYPE = "string";
  public static final int DEFAULT_SIZE = 2000;

  public final String name;
  public final int ordinal;
  public final String type;
  public final int size;

  public ColumnDef(String name, int ordinal) {
    this(name, ordinal, DEFAULT_TYPE, DEFAULT_SIZE);
  }

  public ColumnDef(String name, int ordinal, String type, int size) {
    this.name = name;
    this.ordinal = ordinal;
    this.type = type;
    this.size = size;
  }

  public String getName() {
    return name;
  }
}
