package SelneNor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The cache table of stored procedures (sys_sps).
 */
class ProcedureMetadataColumns extends MetadataMapper {
  public static ColumnDef catalogName = new ColumnDef("CatalogName", 0);
  public static ColumnDef schemaName = new ColumnDef("SchemaName", 1);
  public static ColumnDef procedureName = new ColumnDef("ProcedureName", 2);
  public static ColumnDef procedureType = new ColumnDef("ProcedureType", 3);
  public static ColumnDef description = new ColumnDef("Description", 4);
  public static ColumnDef extraInfo = new ColumnDef("ExtraInfo", 5, "string", 65535);

  public static ColumnDef[] columns = {catalogName, schemaName, procedureName, procedureType, description, extraInfo};

  @Override
  public ColumnDef[] getColumns() {
    return columns;
  }

  @Override
  public Vector toRow(Object data) {
    ProcedureInfo procedure = (ProcedureInfo) data;
    Vector row = new Vector();
    row.add(procedure.getCatalog());
    row.add(procedure.getSchema());
    row.add(procedure.getName());
    row.add(procedure.getType());
    row.add(procedure.getDescription());
    row.add(formatExtraInfo(procedure.getAttributes()));
    return row;
  }

  @Override
  public Object fromRow(DbConnection connection) throws Exception {
    Hashtable attributes = parseExtraInfo(getString(connection, extraInfo.name, null));
    return new ProcedureInfo(getString(connection, catalogName.name, null), getString(connection, schemaName.name, null),
        getString(connection, procedureName.name, null), getString(connection, procedureType.name, null),
        getString(connection, description.name, null), attributes);
  }
}
