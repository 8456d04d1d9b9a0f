package SelneNor;

/**
 * The kind of a schema object: a table, a view or a stored procedure.
 */
public enum ObjectType {
  ST_TABLE("TABLE"),
  ST_VIEW("VIEW"),
  ST_STORED_PROCEDURE("STORED_PROCEDURE");

  private final String typeName;

  ObjectType(String typeName) {
    this.typeName = typeName;
  }

  /** The name the metadata gives the object's type (TABLE, VIEW, STORED_PROCEDURE). */
  public String getTypeName() {
    return typeName;
  }

  /** The kind named by a metadata type name; null when none matches. */
  public static ObjectType fromTypeName(String name) {
    if (name != null)
      for (ObjectType t : values())
        if (t.typeName.equalsIgnoreCase(name.trim()) || ("PROCEDURE".equalsIgnoreCase(name.trim()) && t == ST_STORED_PROCEDURE))
          return t;
    return null;
  }
}
