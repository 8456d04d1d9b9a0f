package SelneNor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The cache table of stored procedure parameters (sys_spparams).
 */
class ProcedureParamMetadataColumns extends MetadataMapper {
  public static ColumnDef ordinal = new ColumnDef("Ordinal", 0);
  public static ColumnDef catalogName = new ColumnDef("CatalogName", 1);
  public static ColumnDef schemaName = new ColumnDef("SchemaName", 2);
  public static ColumnDef procedureName = new ColumnDef("ProcedureName", 3);
  public static ColumnDef parameterName = new ColumnDef("ParameterName", 4);
  public static ColumnDef direction = new ColumnDef("Direction", 5);
  public static ColumnDef dataType = new ColumnDef("DataType", 6);
  public static ColumnDef dataTypeName = new ColumnDef("DataTypeName", 7);
  public static ColumnDef length = new ColumnDef("Length", 8);
  public static ColumnDef precision = new ColumnDef("Precision", 9);
  public static ColumnDef scale = new ColumnDef("Scale", 10);
  public static ColumnDef nullability = new ColumnDef("Nullability", 11);
  public static ColumnDef description = new ColumnDef("Description", 12);
  public static ColumnDef defaultValue = new ColumnDef("DefaultValue", 13);
  public static ColumnDef extraInfo = new ColumnDef("ExtraInfo", 14, "string", 65535);

  public static ColumnDef[] columns = {ordinal, catalogName, schemaName, procedureName, parameterName, direction,
      dataType, dataTypeName, length, precision, scale, nullability, description, defaultValue, extraInfo};

  @Override
  public ColumnDef[] getColumns() {
    return columns;
  }

  @Override
  public Vector toRow(Object data) {
    ForeignKeyInfo parameter = (ForeignKeyInfo) data;
    Vector row = new Vector();
    row.add(parameter.getOrdinal());
    row.add(parameter.getCatalogName());
    row.add(parameter.getSchemaName());
    row.add(parameter.getProcedureName());
    row.add(parameter.getParameterName());
    row.add(parameter.getDirection());
    row.add(parameter.getDataType());
    row.add(parameter.getTypeName());
    row.add(parameter.getLength());
    row.add(parameter.getPrecision());
    row.add(parameter.getScale());
    row.add(parameter.getNullability());
    row.add(parameter.getDescription());
    row.add(parameter.getDefaultValue());
    row.add(formatExtraInfo(parameter.getAttributes()));
    return row;
  }

  @Override
  public Object fromRow(DbConnection connection) throws Exception {
    Hashtable attributes = parseExtraInfo(getString(connection, extraInfo.name, null));
    return new ForeignKeyInfo(readInt(connection, ordinal.name, 0), readInt(connection, dataType.name, 12),
        getString(connection, catalogName.name, null), getString(connection, schemaName.name, null),
        getString(connection, procedureName.name, null), getString(connection, parameterName.name, null),
        readInt(connection, direction.name, 1), getString(connection, dataTypeName.name, null),
        readInt(connection, length.name, 0), readInt(connection, precision.name, 0), readInt(connection, scale.name, 0),
        readInt(connection, nullability.name, 1), getString(connection, description.name, null),
        getString(connection, defaultValue.name, null), attributes);
  }
}
