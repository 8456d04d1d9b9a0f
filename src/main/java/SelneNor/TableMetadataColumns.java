package SelneNor;

import java.util.Hashtable;
import java.util.Vector;

class TableMetadataColumns extends MetadataRowMapper {
    public static ColumnDefinition catalogName = new ColumnDefinition("CatalogName", 0);
    public static ColumnDefinition schemaName = new ColumnDefinition("SchemaName", 1);
    public static ColumnDefinition tableName = new ColumnDefinition("TableName", 2);
    public static ColumnDefinition tableType = new ColumnDefinition("TableType", 3);
    public static ColumnDefinition properties = new ColumnDefinition("Properties", 4);
    public static ColumnDefinition remark = new ColumnDefinition("Remark", 5);
    public static ColumnDefinition isHidden = new ColumnDefinition("IsHidden", 6);
    public static ColumnDefinition extraInfo = new ColumnDefinition("ExtraInfo", 7, "string", 65535);

    public static ColumnDefinition[] columns = new ColumnDefinition[] {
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
    public ColumnDefinition[] getColumns() {
        return columns;
    }

    @Override
    public Vector toRow(Object data) {
        TableInfo ti = (TableInfo)data;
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
        boolean IsHidden = getBoolean(connection, isHidden.name, false);
        String extras = getString(connection, extraInfo.name, null);
        Hashtable ExtraInfo = parseExtraInfo(extras);
        TableInfo tableInfo = new TableInfo(CatalogName, SchemaName, TableName, TableType, Properties, Remark, IsHidden, ExtraInfo);
        return tableInfo;
    }
}
