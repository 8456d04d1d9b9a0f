package SelneNor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A stored procedure of the data source as the metadata gives it: its catalog, schema and
 * name, its type (PROCEDURE) and description, and the other properties its script declares.
 */
public class ProcedureInfo {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String type;
  private final String description;
  private final Hashtable attributes = new Hashtable();

  public ProcedureInfo(String catalog, String schema, String name, String type, String description, Hashtable attributes) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
    this.description = description;
    if (attributes != null)
      for (Object key : attributes.keySet())
        if (key != null && attributes.get(key) != null)
          this.attributes.put(key.toString(), attributes.get(key));
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  /** The type of the procedure (PROCEDURE). */
  public String getType() {
    return type;
  }

  public String getDescription() {
    return description;
  }

  public Hashtable getAttributes() {
    return (Hashtable) attributes.clone();
  }

  /** A property of the procedure (case does not matter), null when it has none. */
  public String getProperty(String name) {
    if (name == null)
      return null;
    Enumeration keys = attributes.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      if (key.toString().equalsIgnoreCase(name))
        return String.valueOf(attributes.get(key));
    }
    return null;
  }

  public String[] getPropertyNames() {
    String[] names = new String[attributes.size()];
    int i = 0;
    Enumeration keys = attributes.keys();
    while (keys.hasMoreElements())
      names[i++] = keys.nextElement().toString();
    return names;
  }

  @Override
  public String toString() {
    return name;
  }

  // ---------------------------------------------------------------- other names

  public String getCatalogName() {
    return getCatalog();
  }

  public String getSchemaName() {
    return getSchema();
  }

  public String getProcedureName() {
    return getName();
  }

  public String getProcedureType() {
    return getType();
  }

  public String getRemarks() {
    return getDescription();
  }
}
