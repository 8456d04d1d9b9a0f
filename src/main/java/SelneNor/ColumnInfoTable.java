/*
 * Converts column metadata records to and from rows of a fixed 23-column metadata table. Each
 * ColumnDef constant pairs a column name with a position, and columnDefs lists them in position
 * order. toRow flattens a ColumnInfo into a Vector in that same order. fromRow reads each column
 * by its name from a DbConnection, supplying a default per column, and builds a new ColumnInfo.
 * The extra-info table is stored as one string, encoded and decoded by the inherited helpers.
 */
package SelneNor;

import java.util.Hashtable;
import java.util.Vector;

class ColumnInfoTable extends MetadataMapper {

    /**
     * The second constructor argument is the column's position, which must match the order of
     * columnDefs and of the values added in toRow.
     */
    public static ColumnDef ordinal =
            new ColumnDef("Ordinal", 0);
    public static ColumnDef id = new ColumnDef("Id", 1);
    public static ColumnDef catalogName =
            new ColumnDef("CatalogName", 2);
    public static ColumnDef schemaName = new ColumnDef("SchemaName", 3);
    public static ColumnDef tableName =
            new ColumnDef("TableName", 4);
    public static ColumnDef tableAlias =
            new ColumnDef("TableAlias", 5);
    public static ColumnDef columnName =
            new ColumnDef("ColumnName", 6);
    public static ColumnDef columnAlias =
            new ColumnDef("ColumnAlias", 7);
    public static ColumnDef dataType =
            new ColumnDef("DataType", 8);
    public static ColumnDef columnSize =
            new ColumnDef("ColumnSize", 9);
    public static ColumnDef precision =
            new ColumnDef("Precision", 10);
    public static ColumnDef scale =
            new ColumnDef("Scale", 11);
    public static ColumnDef dataTypeName =
            new ColumnDef("DataTypeName", 12);
    public static ColumnDef isDbGenerated =
            new ColumnDef("IsDbGenerated", 13);
    public static ColumnDef isOwnedByDb =
            new ColumnDef("IsOwnedByDB", 14);
    public static ColumnDef isHidden =
            new ColumnDef("IsHidden", 15);
    public static ColumnDef isNullable =
            new ColumnDef("IsNullable", 16);
    public static ColumnDef isReadonly =
            new ColumnDef("IsReadonly", 17);
    public static ColumnDef isKey =
            new ColumnDef("IsKey", 18);
    public static ColumnDef isAutoIncrement =
            new ColumnDef("IsAutoIncrement", 19);
    public static ColumnDef description =
            new ColumnDef("Description", 20);
    public static ColumnDef reference =
            new ColumnDef("Reference", 21);
    /**
     * Only this column passes an explicit type, "string", and a size of 65535, because it holds
     * the whole encoded extra-info table.
     */
    public static ColumnDef extraInfo =
            new ColumnDef("ExtraInfo", 22, "string", 65535);

    /**
     * Position order matters here: entry i must be the column whose ColumnDef position is i, and
     * toRow adds values in this same order.
     */
    public static ColumnDef[] columnDefs = {
            ColumnInfoTable.ordinal,
            ColumnInfoTable.id,
            ColumnInfoTable.catalogName,
            ColumnInfoTable.schemaName,
            ColumnInfoTable.tableName,
            ColumnInfoTable.tableAlias,
            ColumnInfoTable.columnName,
            ColumnInfoTable.columnAlias,
            ColumnInfoTable.dataType,
            ColumnInfoTable.columnSize,
            ColumnInfoTable.precision,
            ColumnInfoTable.scale,
            ColumnInfoTable.dataTypeName,
            ColumnInfoTable.isDbGenerated,
            ColumnInfoTable.isOwnedByDb,
            ColumnInfoTable.isHidden,
            ColumnInfoTable.isNullable,
            ColumnInfoTable.isReadonly,
            ColumnInfoTable.isKey,
            ColumnInfoTable.isAutoIncrement,
            ColumnInfoTable.description,
            ColumnInfoTable.reference,
            ColumnInfoTable.extraInfo,
    };

    @Override
    public ColumnDef[] getColumns() {
        // The static array itself is returned, so every instance and caller shares the same column
        // list.
        return columnDefs;
    }

    @Override
    public Vector toRow(Object toRow) {
        // The argument must be a ColumnInfo; any other object makes the cast throw
        // ClassCastException.
        ColumnInfo setup = (ColumnInfo) toRow;
        Vector rowData = new Vector();
        // Primitive int and boolean fields are boxed so they can be stored in the Vector next to
        // the string fields.
        rowData.add(new Integer(setup.getOrdinal()));
        rowData.add(setup.getId());
        rowData.add(setup.getCatalogName());
        rowData.add(setup.getSchemaName());
        rowData.add(setup.getTableName());
        rowData.add(setup.getTableAlias());
        rowData.add(setup.getColumnName());
        rowData.add(setup.getColumnAlias());
        rowData.add(new Integer(setup.getDataType()));
        rowData.add(new Integer(setup.getColumnSize()));
        rowData.add(new Integer(setup.getPrecision()));
        rowData.add(new Integer(setup.getScale()));
        rowData.add(setup.getDataTypeName());
        rowData.add(new Boolean(setup.isDbGenerated()));
        rowData.add(new Boolean(setup.isOwnedByDb()));
        rowData.add(new Boolean(setup.isHidden()));
        rowData.add(new Boolean(setup.isNullable()));
        rowData.add(new Boolean(setup.isReadonly()));
        rowData.add(new Boolean(setup.isKey()));
        rowData.add(new Boolean(setup.isAutoIncrement()));
        rowData.add(setup.getDescription());
        rowData.add(setup.getReference());
        // The extra-info Hashtable is flattened into a single string so it fits the one extraInfo
        // column.
        rowData.add(encodeExtraInfo(setup.getExtraInfo()));
        return rowData;
    }

    @Override
    public Object fromRow(DbConnection fromRow) throws Exception {
        // Each read passes the column name and a fallback value. Strings fall back to null,
        // ordinal and scale to 0, dataType to 12, and columnSize and precision to 255.
        int setupOrdinal = readInt(fromRow, ColumnInfoTable.ordinal.name, 0);
        String setupId = readString(fromRow, ColumnInfoTable.id.name, null);
        String setupCName = readString(fromRow, ColumnInfoTable.catalogName.name, null);
        String setupSchema = readString(fromRow, ColumnInfoTable.schemaName.name, null);
        String setupTable = readString(fromRow, ColumnInfoTable.tableName.name, null);
        String setupAlias = readString(fromRow, ColumnInfoTable.tableAlias.name, null);
        String setupColumn = readString(fromRow, ColumnInfoTable.columnName.name, null);
        String setupCAlias = readString(fromRow, ColumnInfoTable.columnAlias.name, null);
        int setupType = readInt(fromRow, ColumnInfoTable.dataType.name, 12);
        int setupCSize = readInt(fromRow, ColumnInfoTable.columnSize.name, 255);
        int setupPrecision = readInt(fromRow, ColumnInfoTable.precision.name, 255);
        int setupScale = readInt(fromRow, ColumnInfoTable.scale.name, 0);
        String setupTName = readString(fromRow, ColumnInfoTable.dataTypeName.name, null);
        // Every boolean flag falls back to false except isNullable, which falls back to true.
        boolean setupGenerate = readBoolean(fromRow, ColumnInfoTable.isDbGenerated.name, false);
        boolean setupDb = readBoolean(fromRow, ColumnInfoTable.isOwnedByDb.name, false);
        boolean setupHidden = readBoolean(fromRow, ColumnInfoTable.isHidden.name, false);
        boolean setupNullable = readBoolean(fromRow, ColumnInfoTable.isNullable.name, true);
        boolean setupReadonly = readBoolean(fromRow, ColumnInfoTable.isReadonly.name, false);
        boolean setupKey = readBoolean(fromRow, ColumnInfoTable.isKey.name, false);
        boolean setupIncrement = readBoolean(fromRow, ColumnInfoTable.isAutoIncrement.name, false);
        String setupDescription = readString(fromRow, ColumnInfoTable.description.name, null);
        String setupRef = readString(fromRow, ColumnInfoTable.reference.name, null);
        String setupInfo = readString(fromRow, ColumnInfoTable.extraInfo.name, null);
        // This reverses encodeExtraInfo from toRow, turning the stored string back into the
        // Hashtable the constructor expects.
        Hashtable extraInfo = decodeExtraInfo(setupInfo);
        // Arguments follow the same order as columnDefs, with the decoded Hashtable in place of
        // the raw extra-info string.
        return new ColumnInfo(setupOrdinal, setupId, setupCName, setupSchema, setupTable,
                setupAlias, setupColumn, setupCAlias, setupType, setupCSize, setupPrecision, setupScale,
                setupTName, setupGenerate, setupDb, setupHidden, setupNullable, setupReadonly, setupKey,
                setupIncrement, setupDescription, setupRef, extraInfo);
    }
}
