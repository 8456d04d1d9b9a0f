package SelneNor;

import java.util.Hashtable;

/**
 * Metadata of a table or view: its catalog, schema and name, its type ("TABLE", "VIEW"), its
 * properties, remarks, whether it is hidden, and extra attributes.
 */
public class TableInfo {

  private final String catalogName;
  private final String schemaName;
  private final String tableName;
  private final String tableType;
  private final String properties;
  private final String remarks;
  private final boolean hidden;
  private final Hashtable attributes;

  public TableInfo(String catalogName, String schemaName, String tableName, String tableType,
      String properties, String remarks, boolean hidden, Hashtable attributes) {
    this.catalogName = catalogName;
    this.schemaName = schemaName;
    this.tableName = tableName;
    this.tableType = tableType;
    this.properties = properties;
    this.remarks = remarks;
    this.hidden = hidden;
    this.attributes = attributes == null ? new Hashtable() : attributes;
  }

  public String getCatalogName() {
    return catalogName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getSchema() {
    return getSchemaName();
  }

  public String getTableName() {
    return tableName;
  }

  public String getName() {
    return tableName;
  }

  public String getTableType() {
    return tableType;
  }

  public String getType() {
    return tableType;
  }

  public String getProperties() {
    return properties;
  }

  public String getOptions() {
    return properties;
  }

  public String getRemarks() {
    return remarks;
  }

  public String getRemark() {
    return remarks;
  }

  public boolean isHidden() {
    return hidden;
  }

  /** The extra attributes (name to value). */
  public Hashtable getAttributes() {
    return attributes;
  }

  public Hashtable getExtraInfo() {
    return attributes;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (catalogName != null && catalogName.length() > 0)
      sb.append(catalogName).append('.');
    if (schemaName != null && schemaName.length() > 0)
      sb.append(schemaName).append('.');
    return sb.append(tableName).toString();
  }

  /** A copy with its own table of extra attributes. */
  @Override
  public TableInfo clone() {
    return new TableInfo(catalogName, schemaName, tableName, tableType, properties, remarks, hidden,
        (Hashtable) attributes.clone());
  }
}
