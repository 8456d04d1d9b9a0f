package SelneNor;

import java.sql.DatabaseMetaData;
import java.util.Hashtable;

/**
 * A parameter of a stored procedure as the metadata gives it: its procedure, name, position,
 * direction (DatabaseMetaData.procedureColumnIn, InOut, Out), SQL type and size, and the other
 * properties its script declares. The procedure's result columns are parameters of direction
 * Out.
 */
public class ForeignKeyInfo {
  private final int ordinal;
  private final String uniqueName;
  private final String catalogName;
  private final String schemaName;
  private final String procedureName;
  private final String parameterName;
  private final int direction;
  private final int dataType;
  private final int length;
  private final int precision;
  private final int scale;
  private final int nullability;
  private final String typeName;
  private final String description;
  private final String defaultValue;
  private final Hashtable attributes = new Hashtable();

  /** A parameter as a script describes it (MetadataUtils.newProcedureParamInfo). */
  public ForeignKeyInfo(int ordinal, String uniqueName, String catalog, String schema, String procedure, String name,
      int direction, int dataType, int length, int precision, int scale, boolean nullable, String typeName,
      String description, Hashtable attributes) {
    this(ordinal, uniqueName, catalog, schema, procedure, name, direction, dataType, length, precision, scale,
        nullable ? DatabaseMetaData.procedureNullable : DatabaseMetaData.procedureNoNulls, typeName, description, null, attributes);
  }

  /** A copy of a parameter with other names (e.g. in upper case). */
  public ForeignKeyInfo(int ordinal, int dataType, String catalog, String schema, String procedure, String name,
      int direction, String typeName, int length, int precision, int scale, int nullability, String description,
      String defaultValue, Hashtable attributes) {
    this(ordinal, null, catalog, schema, procedure, name, direction, dataType, length, precision, scale, nullability,
        typeName, description, defaultValue, attributes);
  }

  private ForeignKeyInfo(int ordinal, String uniqueName, String catalog, String schema, String procedure, String name,
      int direction, int dataType, int length, int precision, int scale, int nullability, String typeName,
      String description, String defaultValue, Hashtable attributes) {
    this.ordinal = ordinal;
    this.uniqueName = uniqueName;
    this.catalogName = catalog;
    this.schemaName = schema;
    this.procedureName = procedure;
    this.parameterName = name;
    this.direction = direction;
    this.dataType = dataType;
    this.length = length;
    this.precision = precision;
    this.scale = scale;
    this.nullability = nullability;
    this.typeName = typeName;
    this.description = description;
    this.defaultValue = defaultValue;
    if (attributes != null)
      for (Object key : attributes.keySet())
        if (key != null && attributes.get(key) != null)
          this.attributes.put(key.toString(), attributes.get(key));
  }

  public int getOrdinal() {
    return ordinal;
  }

  /** The name that identifies the parameter: [catalog][schema][procedure][@name]. */
  public String getUniqueName() {
    return uniqueName != null ? uniqueName : "[" + catalogName + "][" + schemaName + "][" + procedureName + "][@" + parameterName + "]";
  }

  public String getCatalogName() {
    return catalogName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getProcedureName() {
    return procedureName;
  }

  public String getParameterName() {
    return parameterName;
  }

  /** DatabaseMetaData.procedureColumnIn (1), procedureColumnInOut (2) or procedureColumnOut (4). */
  public int getDirection() {
    return direction;
  }

  /** The java.sql.Types type. */
  public int getDataType() {
    return dataType;
  }

  public String getTypeName() {
    return typeName;
  }

  public int getLength() {
    return length;
  }

  public int getPrecision() {
    return precision;
  }

  public int getScale() {
    return scale;
  }

  /** DatabaseMetaData.procedureNullable or procedureNoNulls. */
  public int getNullability() {
    return nullability;
  }

  public boolean isNullable() {
    return nullability != DatabaseMetaData.procedureNoNulls;
  }

  public String getDescription() {
    return description;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public Hashtable getAttributes() {
    return (Hashtable) attributes.clone();
  }

  /** Whether the parameter gives a value back (Out or InOut): a column of the result. */
  public boolean isOutput() {
    return direction == DatabaseMetaData.procedureColumnOut || direction == DatabaseMetaData.procedureColumnInOut;
  }

  @Override
  public String toString() {
    return parameterName;
  }

  // ---------------------------------------------------------------- other names

  public String getColumnName() {
    return getParameterName();
  }

  public int getColumnType() {
    return getDirection();
  }

  public int getSize() {
    return getLength();
  }

  public String getRemarks() {
    return getDescription();
  }
}
