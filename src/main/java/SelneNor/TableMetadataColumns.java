/*
 * Describes the eight-column result layout for table metadata and converts between TableInfo
 * objects and rows in that layout. The static ColumnDef fields give each column's name and
 * ordinal, and columns lists them in ordinal order, which toRow follows when it appends values.
 * fromRow reads the same columns by name from the connection and rebuilds a TableInfo, turning the
 * ExtraInfo string back into a Hashtable with parseExtraInfo.
 */
package SelneNor;

import java.util.Hashtable;
import java.util.Vector;

class TableMetadataColumns extends MetadataMapper {
    public static ColumnDef catalogName = new ColumnDef("CatalogName", 0);
    public static ColumnDef schemaName = new ColumnDef("SchemaName", 1);
    public static ColumnDef tableName = new ColumnDef("TableName", 2);
    public static ColumnDef tableType = new ColumnDef("TableType", 3);
    public static ColumnDef properties = new ColumnDef("Properties", 4);
    public static ColumnDef remark = new ColumnDef("Remark", 5);
    public static ColumnDef isHidden = new ColumnDef("IsHidden", 6);
    /**
     * Only ExtraInfo carries an explicit type, "string", and size, 65535, and it holds the text
     * made by formatExtraInfo.
     */
    public static ColumnDef extraInfo = new ColumnDef("ExtraInfo", 7, "string", 65535);

    public static ColumnDef[] columns = new ColumnDef[] {
            catalogName,
            schemaName,
            tableName,
            tableType,
            properties,
            remark,
            isHidden,
            extraInfo
    };

    @Override
    public ColumnDef[] getColumns() {
        return columns;
    }

    @Override
    public Vector toRow(Object data) {
        TableInfo ti = (TableInfo)data;
        // Values must be appended in the ordinal order 0 to 7 of the columns array.
        Vector row = new Vector();
        row.add(ti.getCatalogName());
        row.add(ti.getSchemaName());
        row.add(ti.getTableName());
        row.add(ti.getTableType());
        row.add(ti.getProperties());
        row.add(ti.getRemark());
        row.add(ti.isHidden());
        row.add(formatExtraInfo(ti.getExtraInfo()));
        return row;
    }

    @Override
    public Object fromRow(DbConnection connection) throws Exception {
        String CatalogName = getString(connection, catalogName.name, null);
        String SchemaName = getString(connection, schemaName.name, null);
        String TableName = getString(connection, tableName.name, null);
        String TableType = getString(connection, tableType.name, null);
        String Properties = getString(connection, properties.name, null);
        String Remark = getString(connection, remark.name, null);
        // null is the default passed for each string read, and false for IsHidden.
        boolean IsHidden = getBoolean(connection, isHidden.name, false);
        String extras = getString(connection, extraInfo.name, null);
        Hashtable ExtraInfo = parseExtraInfo(extras);
        TableInfo tableInfo = new TableInfo(CatalogName, SchemaName, TableName, TableType, Properties, Remark, IsHidden, ExtraInfo);
        return tableInfo;
    }
}
