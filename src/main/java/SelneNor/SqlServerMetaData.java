/*
 * Answers catalog and schema stored-procedure calls, whose procedure and parameter names are held
 * in static strings, by building rowsets from the metadata a BaseConnection reports, and runs
 * ad-hoc SQL text through executeQuery. Most public entry points first decode their Parameter
 * array: an unnamed value is taken by its index and a named one by case-insensitive match against
 * those strings. They then ask the connection for schemas, tables, views or column entries and
 * turn each result into a Vector row. The rows are wrapped, together with the header RowsetSchema
 * gives for that rowset kind, in a ResultSetAdapter, so each row's cell order must follow that
 * header. Private helpers build the table, table-info and column rows and map java.sql.Types to
 * type codes set in the static initializers, which also fill the fixed type table served by
 * getTypeInfo. Failures, including a missing required argument, surface as DatabaseException with
 * code 20.
 */
package SelneNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so callers never create an instance; every entry point receives the
 * connection and the raw call arguments directly.
 */
class SqlServerMetaData {

    static {
        // These assignments come before the field declarations in the text, which works because
        // those declarations have no initializers of their own. Adding an initializer to a
        // declaration below would run after this block and overwrite the value set here. Several
        // fields hold the same text under different names, such as the table name parameter kept
        // both here and as tableNameAltParam, so each decoding method compares against its own
        // constant.
        SqlServerMetaData.tablesRowsetProc = "sp_tables_rowset";
        SqlServerMetaData.tableNameParam = "@table_name";
        SqlServerMetaData.tableSchemaParam = "@table_schema";
        SqlServerMetaData.tableTypeParam = "@table_type";
        SqlServerMetaData.tablesRowset2Proc = "sp_tables_rowset2";
        SqlServerMetaData.tablesRowset2SchemaParam = "@table_schema";
        SqlServerMetaData.tablesRowset2TypeParam = "@table_type";
        SqlServerMetaData.foreignKeysRowsetProc = "sp_foreign_keys_rowset";
        SqlServerMetaData.pkTableNameParam = "@pk_table_name";
        SqlServerMetaData.pkTableSchemaParam = "@pk_table_schema";
        SqlServerMetaData.foreignKeyTableNameParam = "@foreignkey_tab_name";
        SqlServerMetaData.foreignKeyTableSchemaParam = "@foreignkey_tab_schema";
        SqlServerMetaData.foreignKeyTableCatalogParam = "@foreignkey_tab_catalog";
        SqlServerMetaData.foreignKeysRowset2Proc = "sp_foreign_keys_rowset2";
        SqlServerMetaData.foreignKeysRowsetV2Proc = "sp_foreign_keys_rowset;2";
        SqlServerMetaData.foreignKeyTableNameAltParam = "@foreignkey_tab_name";
        SqlServerMetaData.foreignKeyTableSchemaAltParam = "@foreignkey_tab_schema";
        SqlServerMetaData.pkTableNameAltParam = "@pk_table_name";
        SqlServerMetaData.pkTableSchemaAltParam = "@pk_table_schema";
        SqlServerMetaData.pkTableCatalogParam = "@pk_table_catalog";
        SqlServerMetaData.foreignKeysRowset3Proc = "sp_foreign_keys_rowset3";
        SqlServerMetaData.foreignKeysRowsetV3Proc = "sp_foreign_keys_rowset;3";
        SqlServerMetaData.foreignKeyTableSchema3Param = "@foreignkey_tab_schema";
        SqlServerMetaData.foreignKeyTableCatalog2Param = "@foreignkey_tab_catalog";
        SqlServerMetaData.pkTableSchema3Param = "@pk_table_schema";
        SqlServerMetaData.pkTableCatalog2Param = "@pk_table_catalog";
        SqlServerMetaData.catalogsRowset2Proc = "sp_catalogs_rowset2";
        SqlServerMetaData.tablesInfo90RowsetProc = "sp_tables_info_90_rowset";
        SqlServerMetaData.tablesInfo90Rowset64Proc = "sp_tables_info_90_rowset_64";
        SqlServerMetaData.tableNameAltParam = "@table_name";
        SqlServerMetaData.tableSchemaAltParam = "@table_schema";
        SqlServerMetaData.tableTypeAltParam = "@table_type";
        SqlServerMetaData.indexes100RowsetProc = "sp_indexes_100_rowset";
        SqlServerMetaData.indexes100Rowset2Proc = "sp_indexes_100_rowset2";
        SqlServerMetaData.columns100RowsetProc = "sp_columns_100_rowset";
        SqlServerMetaData.columnsTableNameParam = "@table_name";
        SqlServerMetaData.columnsTableSchemaParam = "@table_schema";
        SqlServerMetaData.columnNameParam = "@column_name";
        SqlServerMetaData.columns100Rowset2Proc = "sp_columns_100_rowset2";
        SqlServerMetaData.tableStatistics2RowsetProc = "sp_table_statistics2_rowset";
        SqlServerMetaData.providerTypes100RowsetProc = "sp_provider_types_100_rowset";
        SqlServerMetaData.dataTypeParam = "@data_type";
        SqlServerMetaData.bestMatchParam = "@best_match";
        SqlServerMetaData.checkConstByTableRowsetProc = "sp_check_constbytable_rowset";
        SqlServerMetaData.constraintTableNameParam = "@table_name";
        SqlServerMetaData.constraintTableSchemaParam = "@table_schema";
        SqlServerMetaData.constraintNameParam = "@constraint_name";
        SqlServerMetaData.constraintSchemaParam = "@constraint_schema";
        SqlServerMetaData.resetConnectionProc = "sp_reset_connection";
        SqlServerMetaData.getSchemaLockProc = "sp_getschemalock";
        SqlServerMetaData.releaseSchemaLockProc = "sp_releaseschemalock";
        // Property keys read from a ColumnInfo that carries a foreign key; the three foreign-key
        // methods use them to fill the referenced table and column cells and to build the
        // synthetic constraint names.
        SqlServerMetaData.referencedTableNameKey = "ReferencedTableName";
        SqlServerMetaData.referencedColumnNameKey = "ReferencedColumnName";
        SqlServerMetaData.executeSqlProc = "sp_executesql";
    }
    public static String tablesRowsetProc;
    public static String tableNameParam;
    public static String tableSchemaParam;
    public static String tableTypeParam;
    public static String tablesRowset2Proc;
    public static String tablesRowset2SchemaParam;
    public static String tablesRowset2TypeParam;
    public static String foreignKeysRowsetProc;
    public static String pkTableNameParam;
    public static String pkTableSchemaParam;
    public static String foreignKeyTableNameParam;
    public static String foreignKeyTableSchemaParam;
    public static String foreignKeyTableCatalogParam;
    public static String foreignKeysRowset2Proc;
    public static String foreignKeysRowsetV2Proc;
    public static String foreignKeyTableNameAltParam;
    public static String foreignKeyTableSchemaAltParam;
    public static String pkTableNameAltParam;
    public static String pkTableSchemaAltParam;
    public static String pkTableCatalogParam;
    public static String foreignKeysRowset3Proc;
    public static String foreignKeysRowsetV3Proc;
    public static String foreignKeyTableSchema3Param;
    public static String foreignKeyTableCatalog2Param;
    public static String pkTableSchema3Param;
    public static String pkTableCatalog2Param;
    public static String catalogsRowset2Proc;
    public static String tablesInfo90RowsetProc;
    public static String tablesInfo90Rowset64Proc;
    public static String tableNameAltParam;
    public static String tableSchemaAltParam;
    public static String tableTypeAltParam;
    public static String indexes100RowsetProc;
    public static String indexes100Rowset2Proc;
    public static String columns100RowsetProc;
    public static String columnsTableNameParam;
    public static String columnsTableSchemaParam;
    public static String columnNameParam;
    public static String columns100Rowset2Proc;
    public static String tableStatistics2RowsetProc;
    public static String providerTypes100RowsetProc;
    public static String dataTypeParam;
    public static String bestMatchParam;
    public static String checkConstByTableRowsetProc;
    public static String constraintTableNameParam;
    public static String constraintTableSchemaParam;
    public static String constraintNameParam;
    public static String constraintSchemaParam;
    public static String resetConnectionProc;
    public static String getSchemaLockProc;
    public static String releaseSchemaLockProc;
    public static String referencedTableNameKey;
    public static String referencedColumnNameKey;
    public static String executeSqlProc;
    /**
     * Type codes written into column rows and compared by getColumnDescriptors to decide which
     * length, precision and scale cells get values; mapSqlType is the only place that chooses
     * among them.
     */
    private static int TYPE_NVARCHAR_CODE;
    private static int TYPE_INT_CODE;
    private static int TYPE_BIGINT_CODE;
    private static int TYPE_BIT_CODE;
    private static int TYPE_REAL_CODE;
    private static int TYPE_FLOAT_CODE;
    private static int TYPE_DECIMAL_CODE;
    private static int TYPE_DATETIME_CODE;
    /**
     * Fixed precision reported for int and bigint columns and fixed scale for every date/time
     * column, because the column's own precision and scale are read only for the decimal code.
     */
    private static int INT_PRECISION;
    private static int BIGINT_PRECISION;
    private static int DATETIME_SCALE;
    /**
     * Fixed type catalogue returned by getTypeInfo in array order; four date/time entries share
     * one code and decimal and numeric share another, so filtering by data type can return several
     * rows.
     */
    private static TypeInfoEntry[] knownTypeInfos;

    static {
        // The code and precision fields must be assigned before knownTypeInfos is built, because
        // each entry reads its code from them; if they were assigned later, every entry would
        // capture 0.
        SqlServerMetaData.TYPE_NVARCHAR_CODE = 130;
        SqlServerMetaData.TYPE_INT_CODE = 3;
        SqlServerMetaData.TYPE_BIGINT_CODE = 20;
        SqlServerMetaData.TYPE_BIT_CODE = 11;
        SqlServerMetaData.TYPE_REAL_CODE = 4;
        SqlServerMetaData.TYPE_FLOAT_CODE = 5;
        SqlServerMetaData.TYPE_DECIMAL_CODE = 131;
        SqlServerMetaData.TYPE_DATETIME_CODE = 135;
        SqlServerMetaData.INT_PRECISION = 10;
        SqlServerMetaData.BIGINT_PRECISION = 19;
        SqlServerMetaData.DATETIME_SCALE = 3;
        // getTypeInfo matches entries through getDataType and getBestMatch and emits them through
        // toRow, so changing the order of this array changes the order of rows in the
        // provider-types rowset.
        SqlServerMetaData.knownTypeInfos = new TypeInfoEntry[] { new TypeInfoEntry("nvarchar", SqlServerMetaData.TYPE_NVARCHAR_CODE, 4000, "N'", "'", "max length", 1, 0, 4, -1, 0, 0, "nvarchar", -1, -1, null, null, null, 0, 1, 0), new TypeInfoEntry("int", SqlServerMetaData.TYPE_INT_CODE, 10, null, null, null, 1, 0, 3, 0, 1, 1, "int", -1, -1, null, null, null, 0, 1, 1), new TypeInfoEntry("bigint", SqlServerMetaData.TYPE_BIGINT_CODE, 19, null, null, null, 1, 0, 3, 0, 1, 1, "bigint", -1, -1, null, null, null, 0, 1, 1), new TypeInfoEntry("bit", SqlServerMetaData.TYPE_BIT_CODE, 1, null, null, null, 1, 0, 3, -1, 0, 0, "bit", -1, -1, null, null, null, 0, 1, 1), new TypeInfoEntry("real", SqlServerMetaData.TYPE_REAL_CODE, 7, null, null, null, 1, 0, 3, 0, 0, 0, "real", -1, -1, null, null, null, 0, 1, 1), new TypeInfoEntry("float", SqlServerMetaData.TYPE_FLOAT_CODE, 15, null, null, null, 1, 0, 3, 0, 0, 0, "real", -1, -1, null, null, null, 0, 1, 1), new TypeInfoEntry("decimal", SqlServerMetaData.TYPE_DECIMAL_CODE, 38, null, null, "precision,scale", 1, 0, 3, 0, 1, 1, "decimal", 0, 38, null, null, null, 0, 0, 1), new TypeInfoEntry("numeric", SqlServerMetaData.TYPE_DECIMAL_CODE, 38, null, null, "precision,scale", 1, 0, 3, 0, 1, 1, "numeric", 0, 38, null, null, null, 0, 1, 1), new TypeInfoEntry("date", SqlServerMetaData.TYPE_DATETIME_CODE, 10, "'", "'", null, 1, 0, 4, -1, 0, 0, "date", -1, -1, null, null, null, 0, 0, 1), new TypeInfoEntry("samlldatetime", SqlServerMetaData.TYPE_DATETIME_CODE, 16, "'", "'", null, 1, 0, 4, -1, 0, 0, "samlldatetime", -1, -1, null, null, null, 0, 0, 1), new TypeInfoEntry("datetime2", SqlServerMetaData.TYPE_DATETIME_CODE, 27, "'", "'", "scale", 1, 0, 4, -1, 0, 0, "datetime2", 0, 7, null, null, null, 0, 1, 1), new TypeInfoEntry("datetime", SqlServerMetaData.TYPE_DATETIME_CODE, 23, "'", "'", null, 1, 0, 4, -1, 0, 0, "datetime", -1, -1, null, null, null, 0, 0, 1) };
    }

    /**
     * Reads the schema and table-type filters, unnamed at index 0 and 1 or by parameter name. Then
     * it lists tables and views without a name filter. A later argument for the same field
     * overwrites an earlier one, and names that match no constant are ignored.
     */
    public static RowSet getTables(final BaseConnection session, final Parameter[] array, final Date date, final TableReference tableRef) throws DatabaseException {
        String schema = null;
        String type = null;
        for (int i = 0; i < array.length; ++i) {
            final String name = array[i].name;
            // The position used is the index in the whole array, not among unnamed arguments only,
            // so an unnamed value at index 1 is taken as the type even when the argument at index
            // 0 was named.
            if (StringUtils2.isEmpty(name)) {
                if (i == 0) {
                    schema = (String) array[i].value;
                }
                else if (i == 1) {
                    type = (String) array[i].value;
                }
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.tablesRowset2SchemaParam)) {
                schema = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.tablesRowset2TypeParam)) {
                type = (String) array[i].value;
            }
        }
        // The catalog cell comes from the call's table reference, never from an argument; null is
        // passed as the table name.
        return listTables(session, tableRef.getCatalogName(), null, schema, type, date);
    }

    /**
     * Same decoding as getTables with one more leading slot: unnamed arguments at indices 0, 1 and
     * 2 are read as table name, schema and type, and the name then reaches every getTables and
     * getViews call in listTables.
     */
    public static RowSet getTablesByName(final BaseConnection session, final Parameter[] array, final Date date, final TableReference tableReference) throws DatabaseException {
        String tableName = null;
        String schema = null;
        String type = null;
        for (int i = 0; i < array.length; ++i) {
            final String name = array[i].name;
            if (StringUtils2.isEmpty(name)) {
                if (i == 0) {
                    tableName = (String) array[i].value;
                }
                else if (i == 1) {
                    schema = (String) array[i].value;
                }
                else if (i == 2) {
                    type = (String) array[i].value;
                }
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.tableNameParam)) {
                tableName = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.tableSchemaParam)) {
                schema = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.tableTypeParam)) {
                type = (String) array[i].value;
            }
        }
        return listTables(session, tableReference.getCatalogName(), tableName, schema, type, date);
    }

    /**
     * Builds a TABLES rowset. A null type gathers both tables and views, "table" only tables, and
     * "view" only views, compared case-insensitively. Any other type string leaves both vectors
     * empty, so only the header comes back.
     */
    private static RowSet listTables(final BaseConnection baseConnection, final String catalog, final String tableName, final String schema, final String type, final Date date) throws DatabaseException {
        try {
            final Vector header = RowsetSchema.getColumns(RowsetSchema.TABLES, null);
            final Vector rows = new Vector();
            Vector tables = new Vector();
            Vector views = new Vector();
            // The schema list only chooses the strategy: with more than one schema, each one is
            // queried by its local name; otherwise a single query passes null as the schema.
            final NamedParameters[] schemas = baseConnection.getSchemas(null);
            if (type == null) {
                // In the per-schema path the query always uses the schema being scanned. The
                // schema cell of each row holds the caller's schema when one was given, else that
                // schema's local name.
                if (schemas != null && schemas.length > 1) {
                    for (int length = schemas.length, i = 0; i < length; ++i) {
                        final NamedParameters namedParameters = schemas[i];
                        String schemaName = schema;
                        if (StringUtils2.isEmpty(schemaName)) {
                            schemaName = namedParameters.getLocalName();
                        }
                        try {
                            tables.addAll(buildTableRows(baseConnection.getTables(null, namedParameters.getLocalName(), tableName), catalog, schemaName, date));
                        }
                        catch (Exception ex) {}
                        try {
                            views.addAll(buildTableRows(baseConnection.getViews(null, namedParameters.getLocalName(), tableName), catalog, schemaName, date));
                        }
                        catch (Exception ex2) {}
                    }
                }
                else {
                    // Single-schema path, taken when the schema array is null or has zero or one
                    // entries: rows are labelled with the caller's schema or else the connection's
                    // default schema. Failures here are not swallowed and reach the outer catch.
                    String schemaName = schema;
                    if (StringUtils2.isEmpty(schemaName)) {
                        schemaName = baseConnection.getDefaultSchema();
                    }
                    tables = buildTableRows(baseConnection.getTables(null, null, tableName), catalog, schemaName, date);
                    views = buildTableRows(baseConnection.getViews(null, null, tableName), catalog, schemaName, date);
                }
            }
            else if (type.equalsIgnoreCase("table")) {
                if (schemas != null && schemas.length > 1) {
                    for (int length2 = schemas.length, j = 0; j < length2; ++j) {
                        final NamedParameters namedParameters2 = schemas[j];
                        String schemaName = schema;
                        if (StringUtils2.isEmpty(schemaName)) {
                            schemaName = namedParameters2.getLocalName();
                        }
                        try {
                            tables.addAll(buildTableRows(baseConnection.getTables(null, namedParameters2.getLocalName(), tableName), catalog, schemaName, date));
                        }
                        catch (Exception ex3) {}
                    }
                }
                else {
                    String schemaName = schema;
                    if (StringUtils2.isEmpty(schemaName)) {
                        schemaName = baseConnection.getDefaultSchema();
                    }
                    tables = buildTableRows(baseConnection.getTables(null, null, tableName), catalog, schemaName, date);
                }
            }
            else if (type.equalsIgnoreCase("view")) {
                if (schemas != null && schemas.length > 1) {
                    for (int length3 = schemas.length, k = 0; k < length3; ++k) {
                        final NamedParameters namedParameters3 = schemas[k];
                        String schemaName = schema;
                        if (StringUtils2.isEmpty(schemaName)) {
                            schemaName = namedParameters3.getLocalName();
                        }
                        try {
                            views.addAll(buildTableRows(baseConnection.getViews(null, namedParameters3.getLocalName(), tableName), catalog, schemaName, date));
                        }
                        catch (Exception ex4) {}
                    }
                }
                else {
                    String schemaName = schema;
                    if (StringUtils2.isEmpty(schemaName)) {
                        schemaName = baseConnection.getDefaultSchema();
                    }
                    views = buildTableRows(baseConnection.getViews(null, null, tableName), catalog, schemaName, date);
                }
            }
            // Views are placed before tables in the result, whichever lists were filled.
            rows.addAll(views);
            rows.addAll(tables);
            return new ResultSetAdapter(header, rows);
        }
        catch (Exception ex5) {
            // Any exception, including a DatabaseException from the metadata calls, is rewrapped
            // with code 20 and the text EncodingException.getMessage derives from it.
            throw new DatabaseException(20, EncodingException.getMessage(ex5));
        }
    }

    /**
     * Lists foreign-key columns that reference a required primary-key table, scanning the tables
     * matched by the optional foreign-key table name. Unnamed arguments at indices 0 and 2 give
     * the primary-key and foreign-key table names.
     */
    public static RowSet getForeignKeys(final BaseConnection baseConnection, final Parameter[] array, final TableReference tableReference) throws DatabaseException {
        String pkTableName = null;
        String fkTableName = null;
        for (int i = 0; i < array.length; ++i) {
            final String name = array[i].name;
            if (StringUtils2.isEmpty(name)) {
                if (i == 0) {
                    pkTableName = (String) array[i].value;
                }
                else if (i == 1) {
                    final String value = (String) array[i].value;
                }
                else if (i == 2) {
                    fkTableName = (String) array[i].value;
                }
                else if (i == 3) {
                    final String value = (String) array[i].value;
                }
                else if (i == 4) {
                    final String value = (String) array[i].value;
                }
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.foreignKeyTableNameParam)) {
                fkTableName = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.foreignKeyTableSchemaParam)) {
                final String value = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.foreignKeyTableCatalogParam)) {
                final String value = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.pkTableSchemaParam)) {
                final String value = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.pkTableNameParam)) {
                pkTableName = (String) array[i].value;
            }
        }
        // Rejected before any metadata is read; the message names this procedure and its
        // primary-key table parameter.
        if (StringUtils2.isEmpty(pkTableName)) {
            throw new DatabaseException(20, MessageFormatter.missingParameter(SqlServerMetaData.foreignKeysRowsetProc, SqlServerMetaData.pkTableNameParam));
        }
        try {
            final Vector header = RowsetSchema.getColumns(RowsetSchema.FOREIGN_KEYS, null);
            final Vector rows = new Vector();
            // Each listed table's column entries are fetched in turn, so the number of metadata
            // calls is one for the list plus one per table.
            final TableList tables = baseConnection.getTables(null, null, fkTableName);
            for (int i = 0; i < tables.size(); ++i) {
                final ValueRow entries = baseConnection.getColumnEntries(null, null, tables.get(i).getName());
                for (int j = 0; j < entries.size(); ++j) {
                    final ColumnInfo entry = entries.get(j);
                    // Only columns with a non-empty foreign key produce a row.
                    if (!StringUtils2.isEmpty(entry.getForeignKey())) {
                        final Vector row = new Vector();
                        row.add(tableReference.getCatalogName());
                        row.add(entry.getSchema());
                        // The filter runs after two cells were already added, but continue drops
                        // that row, so no partial row reaches the result. A null referenced-table
                        // property would throw here and be reported as error 20.
                        final String referencedTable = entry.getProperty(SqlServerMetaData.referencedTableNameKey);
                        if (!referencedTable.equalsIgnoreCase(pkTableName)) {
                            continue;
                        }
                        // Cells must follow the FOREIGN_KEYS header: referenced catalog, schema,
                        // table and column, two nulls, then the referencing column's catalog,
                        // schema, table and column, two nulls, 1, both rules "NO ACTION", the two
                        // synthetic names and 3. The referenced schema is taken from the
                        // referencing column's schema.
                        row.add(referencedTable);
                        row.add(entry.getProperty(SqlServerMetaData.referencedColumnNameKey));
                        row.add(null);
                        row.add(null);
                        row.add(tableReference.getCatalogName());
                        row.add(entry.getSchema());
                        row.add(entry.getTableName());
                        row.add(entry.getColumnName());
                        row.add(null);
                        row.add(null);
                        row.add(Integer.valueOf(1));
                        row.add("NO ACTION");
                        row.add("NO ACTION");
                        // Constraint names are composed, not read from the database. For example,
                        // column CustomerId of Orders referencing Customers.Id gives
                        // PK_Customers_Id and FK_Orders_Customers_CustomerId.
                        final String pkName = "PK_" + entry.getProperty(SqlServerMetaData.referencedTableNameKey) + "_" + entry.getProperty(SqlServerMetaData.referencedColumnNameKey);
                        final String fkName = "FK_" + entry.getTableName() + "_" + entry.getProperty(SqlServerMetaData.referencedTableNameKey) + "_" + entry.getColumnName();
                        row.add(pkName);
                        row.add(fkName);
                        row.add(Integer.valueOf(3));
                        rows.add(row);
                    }
                }
            }
            return new ResultSetAdapter(header, rows);
        }
        catch (Exception ex) {
            throw new DatabaseException(20, EncodingException.getMessage(ex));
        }
    }

    /**
     * Lists the foreign-key columns of one required table, optionally keeping only those that
     * reference a given primary-key table. Unnamed arguments map by index: 0 foreign-key table, 1
     * its schema, 2 primary-key table, 4 primary-key catalog.
     */
    public static RowSet getPrimaryKeyForeignKeys(final BaseConnection baseConnection, final Parameter[] array, final TableReference tableReference) throws DatabaseException {
        String fkTableName = null;
        String fkTableSchema = null;
        String pkTableName = null;
        String pkTableCatalog = null;
        for (int i = 0; i < array.length; ++i) {
            final String name = array[i].name;
            if (StringUtils2.isEmpty(name)) {
                if (i == 0) {
                    fkTableName = (String) array[i].value;
                }
                else if (i == 1) {
                    fkTableSchema = (String) array[i].value;
                }
                else if (i == 2) {
                    pkTableName = (String) array[i].value;
                }
                else if (i == 3) {
                    final String value = (String) array[i].value;
                }
                else if (i == 4) {
                    pkTableCatalog = (String) array[i].value;
                }
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.foreignKeyTableNameAltParam)) {
                fkTableName = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.foreignKeyTableSchemaAltParam)) {
                fkTableSchema = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.pkTableNameAltParam)) {
                pkTableName = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.pkTableSchemaAltParam)) {
                final String value = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.pkTableCatalogParam)) {
                pkTableCatalog = (String) array[i].value;
            }
        }
        // The foreign-key table name is required here, unlike getForeignKeys where the primary-key
        // name is; the message names the second foreign-key procedure.
        if (StringUtils2.isEmpty(fkTableName)) {
            throw new DatabaseException(20, MessageFormatter.missingParameter(SqlServerMetaData.foreignKeysRowset2Proc, SqlServerMetaData.foreignKeyTableNameAltParam));
        }
        try {
            final Vector header = RowsetSchema.getColumns(RowsetSchema.FOREIGN_KEYS, null);
            final Vector rows = new Vector();
            // Column entries are fetched directly by the given name, without the table listing
            // that getForeignKeys performs first.
            final ValueRow entries = baseConnection.getColumnEntries(null, null, fkTableName);
            for (int j = 0; j < entries.size(); ++j) {
                final ColumnInfo entry = entries.get(j);
                if (!StringUtils2.isEmpty(entry.getForeignKey())) {
                    final Vector row = new Vector();
                    row.add(tableReference.getCatalogName());
                    row.add(entry.getSchema());
                    row.add(entry.getProperty(SqlServerMetaData.referencedTableNameKey));
                    row.add(entry.getProperty(SqlServerMetaData.referencedColumnNameKey));
                    row.add(null);
                    row.add(null);
                    row.add(tableReference.getCatalogName());
                    row.add(entry.getSchema());
                    row.add(entry.getTableName());
                    row.add(entry.getColumnName());
                    row.add(null);
                    row.add(null);
                    row.add(Integer.valueOf(1));
                    row.add("NO ACTION");
                    row.add("NO ACTION");
                    final String pkName = "PK_" + entry.getProperty(SqlServerMetaData.referencedTableNameKey) + "_" + entry.getProperty(SqlServerMetaData.referencedColumnNameKey);
                    final String fkName = "FK_" + entry.getTableName() + "_" + entry.getProperty(SqlServerMetaData.referencedTableNameKey) + "_" + entry.getColumnName();
                    row.add(pkName);
                    row.add(fkName);
                    row.add(Integer.valueOf(3));
                    // The full row is built before filtering. With no primary-key name, every
                    // foreign-key column is kept; with one, matching is case-insensitive, so
                    // "customers" keeps rows referencing Customers.
                    final String referencedTable = entry.getProperty(SqlServerMetaData.referencedTableNameKey);
                    if (StringUtils2.isEmpty(pkTableName)) {
                        rows.add(row);
                    }
                    else {
                        if (!referencedTable.equalsIgnoreCase(pkTableName)) {
                            continue;
                        }
                        rows.add(row);
                    }
                }
            }
            return new ResultSetAdapter(header, rows);
        }
        catch (Exception ex) {
            throw new DatabaseException(20, EncodingException.getMessage(ex));
        }
    }

    /**
     * Returns every foreign-key column of every table and view the connection lists, in the same
     * 19-cell layout as the other foreign-key methods.
     */
    public static RowSet getAllForeignKeys(final BaseConnection baseConnection, final Parameter[] array, final TableReference tableReference) throws DatabaseException {
        for (int i = 0; i < array.length; ++i) {
            final String name = array[i].name;
            if (StringUtils2.isEmpty(name)) {
                if (i == 0) {
                    final String value = (String) array[i].value;
                }
                else if (i == 1) {
                    final String value = (String) array[i].value;
                }
                else if (i == 2) {
                    final String value = (String) array[i].value;
                }
                else if (i == 3) {
                    final String value = (String) array[i].value;
                }
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.foreignKeyTableCatalog2Param)) {
                final String value = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.foreignKeyTableSchema3Param)) {
                final String value = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.pkTableCatalog2Param)) {
                final String value = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.pkTableSchema3Param)) {
                final String value = (String) array[i].value;
            }
        }
        try {
            final Vector header = RowsetSchema.getColumns(RowsetSchema.FOREIGN_KEYS, null);
            final Vector rows = new Vector();
            // Tables and views are merged into one list, tables first, so rows come out table by
            // table in that order; each name is then resolved through getColumnEntries.
            final TableInfo[] tables = baseConnection.getAllTables(null, null);
            final TableInfo[] views = baseConnection.getAllViews(null, null);
            final Vector allTables = new Vector();
            for (final TableInfo tableInfo : tables) {
                allTables.add(tableInfo);
            }
            for (final TableInfo tableInfo2 : views) {
                allTables.add(tableInfo2);
            }
            for (int k = 0; k < allTables.size(); ++k) {
                final ValueRow entries = baseConnection.getColumnEntries(null, null, ((TableInfo) allTables.get(k)).getName());
                for (int l = 0; l < entries.size(); ++l) {
                    final ColumnInfo entry = entries.get(l);
                    if (!StringUtils2.isEmpty(entry.getForeignKey())) {
                        final Vector row = new Vector();
                        row.add(tableReference.getCatalogName());
                        row.add(entry.getSchema());
                        row.add(entry.getProperty(SqlServerMetaData.referencedTableNameKey));
                        row.add(entry.getProperty(SqlServerMetaData.referencedColumnNameKey));
                        row.add(null);
                        row.add(null);
                        row.add(tableReference.getCatalogName());
                        row.add(entry.getSchema());
                        row.add(entry.getTableName());
                        row.add(entry.getColumnName());
                        row.add(null);
                        row.add(null);
                        row.add(Integer.valueOf(1));
                        row.add("NO ACTION");
                        row.add("NO ACTION");
                        final String pkName = "PK_" + entry.getProperty(SqlServerMetaData.referencedTableNameKey) + "_" + entry.getProperty(SqlServerMetaData.referencedColumnNameKey);
                        final String fkName = "FK_" + entry.getTableName() + "_" + entry.getProperty(SqlServerMetaData.referencedTableNameKey) + "_" + entry.getColumnName();
                        row.add(pkName);
                        row.add(fkName);
                        row.add(Integer.valueOf(3));
                        rows.add(row);
                    }
                }
            }
            return new ResultSetAdapter(header, rows);
        }
        catch (Exception ex) {
            throw new DatabaseException(20, EncodingException.getMessage(ex));
        }
    }

    /**
     * Header-only rowset; no rows are produced for this call.
     */
    public static RowSet getCatalogs() throws DatabaseException {
        return new ResultSetAdapter(RowsetSchema.getColumns(RowsetSchema.CATALOGS, null), new Vector());
    }

    /**
     * Also built on the CATALOGS header with no rows, so callers get the same empty shape as
     * getCatalogs.
     */
    public static RowSet getTableTypes() throws DatabaseException {
        return new ResultSetAdapter(RowsetSchema.getColumns(RowsetSchema.CATALOGS, null), new Vector());
    }

    /**
     * One fixed row, "Y" then "dbo", whatever the connection holds; the two cells must stay in the
     * order of the SCHEMAS header.
     */
    public static RowSet getSchemas() throws DatabaseException {
        final Vector header = RowsetSchema.getColumns(RowsetSchema.SCHEMAS, null);
        final Vector rows = new Vector();
        final Vector row = new Vector();
        row.add("Y");
        row.add("dbo");
        rows.add(row);
        return new ResultSetAdapter(header, rows);
    }

    /**
     * One row per entry, holding its name and a null second cell; an empty array gives a
     * header-only rowset.
     */
    public static RowSet getDataSourceTypes(final StringValueList[] array) throws DatabaseException {
        final Vector header = RowsetSchema.getColumns(RowsetSchema.DATA_SOURCE_TYPES, null);
        final Vector rows = new Vector();
        for (int i = 0; i < array.length; ++i) {
            final Vector row = new Vector();
            row.add(array[i].name);
            row.add(null);
            rows.add(row);
        }
        return new ResultSetAdapter(header, rows);
    }

    /**
     * Builds a TABLES_INFO rowset: one row per matching table or view, using the same null,
     * "table" and "view" branching as listTables, with views placed first. A table name is
     * required; use64Bit only changes two cells in each row.
     */
    public static RowSet getColumns(final BaseConnection baseConnection, final Parameter[] array, final TableReference tableReference, final boolean use64Bit) throws DatabaseException {
        final Vector header = RowsetSchema.getColumns(RowsetSchema.TABLES_INFO, null);
        final Vector rows = new Vector();
        String tableName = null;
        String schema = null;
        String type = null;
        for (int i = 0; i < array.length; ++i) {
            final String name = array[i].name;
            if (StringUtils2.isEmpty(name)) {
                if (i == 0) {
                    tableName = (String) array[i].value;
                }
                else if (i == 1) {
                    schema = (String) array[i].value;
                }
                else if (i == 2) {
                    type = (String) array[i].value;
                }
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.tableNameAltParam)) {
                tableName = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.tableSchemaAltParam)) {
                schema = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.tableTypeAltParam)) {
                type = (String) array[i].value;
            }
        }
        // The message names the 64-bit procedure whichever use64Bit value was passed.
        if (StringUtils2.isEmpty(tableName)) {
            throw new DatabaseException(20, MessageFormatter.missingParameter(SqlServerMetaData.tablesInfo90Rowset64Proc, SqlServerMetaData.tableNameAltParam));
        }
        try {
            Vector tables = new Vector();
            Vector views = new Vector();
            final NamedParameters[] schemas = baseConnection.getSchemas(null);
            if (type == null) {
                // Unlike listTables, the single-schema path here passes the caller's schema,
                // possibly null, straight to the connection and writes it unchanged, with no
                // fallback to the default schema.
                if (schemas != null && schemas.length > 1) {
                    for (int length = schemas.length, j = 0; j < length; ++j) {
                        final NamedParameters namedParameters = schemas[j];
                        String schemaName = schema;
                        if (StringUtils2.isEmpty(schemaName)) {
                            schemaName = namedParameters.getLocalName();
                        }
                        try {
                            tables.addAll(buildColumnRows(baseConnection.getTables(null, namedParameters.getLocalName(), tableName), schemaName, tableReference, use64Bit));
                        }
                        catch (Exception ex) {}
                        try {
                            views.addAll(buildColumnRows(baseConnection.getViews(null, namedParameters.getLocalName(), tableName), schemaName, tableReference, use64Bit));
                        }
                        catch (Exception ex2) {}
                    }
                }
                else {
                    tables = buildColumnRows(baseConnection.getTables(null, schema, tableName), schema, tableReference, use64Bit);
                    views = buildColumnRows(baseConnection.getViews(null, schema, tableName), schema, tableReference, use64Bit);
                }
            }
            else if (type.equalsIgnoreCase("table")) {
                if (schemas != null && schemas.length > 1) {
                    for (int length2 = schemas.length, k = 0; k < length2; ++k) {
                        final NamedParameters namedParameters2 = schemas[k];
                        String schemaName = schema;
                        if (StringUtils2.isEmpty(schemaName)) {
                            schemaName = namedParameters2.getLocalName();
                        }
                        try {
                            tables.addAll(buildColumnRows(baseConnection.getTables(null, namedParameters2.getLocalName(), tableName), schemaName, tableReference, use64Bit));
                        }
                        catch (Exception ex3) {}
                    }
                }
                else {
                    tables = buildColumnRows(baseConnection.getTables(null, schema, tableName), schema, tableReference, use64Bit);
                }
            }
            else if (type.equalsIgnoreCase("view")) {
                if (schemas != null && schemas.length > 1) {
                    for (int length3 = schemas.length, l = 0; l < length3; ++l) {
                        final NamedParameters namedParameters3 = schemas[l];
                        String schemaName = schema;
                        if (StringUtils2.isEmpty(schemaName)) {
                            schemaName = namedParameters3.getLocalName();
                        }
                        try {
                            views.addAll(buildColumnRows(baseConnection.getViews(null, namedParameters3.getLocalName(), tableName), schemaName, tableReference, use64Bit));
                        }
                        catch (Exception ex4) {}
                    }
                }
                else {
                    views = buildColumnRows(baseConnection.getViews(null, schema, tableName), schema, tableReference, use64Bit);
                }
            }
            rows.addAll(views);
            rows.addAll(tables);
        }
        catch (Exception ex5) {
            throw new DatabaseException(20, EncodingException.getMessage(ex5));
        }
        // The return is outside the try; every exception inside has already been rethrown, so
        // control reaches here only with rows complete.
        return new ResultSetAdapter(header, rows);
    }

    /**
     * Header-only rowset; no index rows are produced.
     */
    public static RowSet getIndexInfo() throws DatabaseException {
        return new ResultSetAdapter(RowsetSchema.getColumns(RowsetSchema.INDEXES, null), new Vector());
    }

    /**
     * Builds COLUMNS rows for one required table, with unnamed indices 0 and 1 giving table name
     * and schema. The schema is passed through as given, so a null schema reaches getColumnInfos
     * and every row's schema cell.
     */
    public static RowSet getColumnsForTable(final BaseConnection baseConnection, final ColumnSettings columnSettings, final Parameter[] array, final TableReference tableReference) throws DatabaseException {
        final Vector header = RowsetSchema.getColumns(RowsetSchema.COLUMNS, null);
        Vector rows = new Vector();
        String tableName = null;
        String schema = null;
        for (int i = 0; i < array.length; ++i) {
            final String name = array[i].name;
            if (StringUtils2.isEmpty(name)) {
                if (i == 0) {
                    tableName = (String) array[i].value;
                }
                else if (i == 1) {
                    schema = (String) array[i].value;
                }
                else if (i == 2) {
                    final String value = (String) array[i].value;
                }
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.columnsTableNameParam)) {
                tableName = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.columnsTableSchemaParam)) {
                schema = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.columnNameParam)) {
                final String value = (String) array[i].value;
            }
        }
        if (StringUtils2.isEmpty(tableName)) {
            throw new DatabaseException(20, MessageFormatter.missingParameter(SqlServerMetaData.columns100RowsetProc, SqlServerMetaData.columnsTableNameParam));
        }
        try {
            // The vector returned by getColumnDescriptors replaces the empty one created above.
            rows = getColumnDescriptors(tableName, tableReference.getCatalogName(), schema, baseConnection, columnSettings);
        }
        catch (Exception ex) {
            throw new DatabaseException(20, EncodingException.getMessage(ex));
        }
        return new ResultSetAdapter(header, rows);
    }

    /**
     * Builds COLUMNS rows for every table the connection lists. A non-empty schema argument is
     * used as lookup schema and row label for all tables; otherwise each table's own schema is
     * used.
     */
    public static RowSet getColumnsForSchema(final BaseConnection baseConnection, final ColumnSettings columnSettings, final Parameter[] array, final TableReference tableReference) throws DatabaseException {
        final Vector header = RowsetSchema.getColumns(RowsetSchema.COLUMNS, null);
        final Vector rows = new Vector();
        String schema = null;
        for (int i = 0; i < array.length; ++i) {
            final String name = array[i].name;
            if (StringUtils2.isEmpty(name)) {
                if (i == 0) {
                    schema = (String) array[i].value;
                }
                else if (i == 1) {
                    final String value = (String) array[i].value;
                }
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.columnsTableSchemaParam)) {
                schema = (String) array[i].value;
            }
            else if (name.equalsIgnoreCase(SqlServerMetaData.columnNameParam)) {
                final String value = (String) array[i].value;
            }
        }
        try {
            final TableList tables = baseConnection.getTables(null, null, null);
            for (int j = 0; j < tables.size(); ++j) {
                final String tableName = tables.get(j).getName();
                String tableSchema = schema;
                if (StringUtils2.isEmpty(tableSchema)) {
                    tableSchema = tables.get(j).getSchema();
                }
                rows.addAll(getColumnDescriptors(tableName, tableReference.getCatalogName(), tableSchema, baseConnection, columnSettings));
            }
        }
        catch (Exception ex) {
            throw new DatabaseException(20, EncodingException.getMessage(ex));
        }
        return new ResultSetAdapter(header, rows);
    }

    /**
     * Runs the SQL text in the first argument. The second argument is a parameter-definition
     * string and values come from index 2 on. The fetcher receives the parsed statement, the
     * execution result and n.
     */
    public static RowSet executeQuery(final ConnectionFactory connectionFactory, final BaseConnection session, final Parameter[] array, final long n) throws DatabaseException {
        try {
            // No arguments yields an empty rowset with no columns rather than an error.
            if (array == null || array.length < 1) {
                return new ResultSetAdapter(new Vector(), new Vector());
            }
            String sql = (String) array[0].value;
            // When parsing yields a statement, it is regenerated in the configured dialect and
            // parsed again, so the statement given to RowFetcher matches the SQL actually sent.
            // When it yields none, the text is sent unchanged and the fetcher gets null.
            Query query = Query.parse(sql, RemotingSession.PARSE_OPTIONS);
            if (query.getStatement() != null) {
                sql = SqlBuilder.forDialect(Config.current.get(ConnectionProperty.Dialect)).toSql(query.getStatement());
                query = Query.parseDefault(sql);
            }
            final ArrayList<TypedParameter> list = new ArrayList<TypedParameter>();
            if (array.length >= 2) {
                final String paramDefinitions = (String) array[1].value;
                // values sent without names take, in order, the names the definitions list
                final Matcher definedNames = Pattern.compile("@[\\w@#$]+").matcher(paramDefinitions == null ? "" : paramDefinitions);
                for (int i = 2; i < array.length; ++i) {
                    // Named values keep their names. An unnamed value takes the next name from the
                    // definitions, so "@id int, @name nvarchar(50)" with two unnamed values gives
                    // @id and @name. The matcher advances only for unnamed values, so a named
                    // value in between consumes no definition. Once the definitions run out, an
                    // unnamed value keeps its own empty or null name.
                    final String name = StringUtils2.isNullOrEmpty(array[i].name) && definedNames.find() ? definedNames.group() : array[i].name;
                    final Object value = array[i].value;
                    final TypedParameter typedParameter = new TypedParameter(name, value);
                    list.add(typedParameter);
                }
            }
            // Values are passed to execute in argument order.
            final DataQuery statement = connectionFactory.createStatement(session, 1, sql);
            statement.setMaxRows(0);
            return new RowFetcher(query.getStatement(), statement.execute(list), n);
        }
        catch (Exception ex) {
            throw new DatabaseException(20, EncodingException.getMessage(ex));
        }
    }

    /**
     * Builds one COLUMNS row per column from getColumnInfos, 42 cells each. Cells are appended
     * strictly in header order, so every branch below adds the same number of cells; inserting or
     * removing one shifts all later cells.
     */
    private static Vector getColumnDescriptors(final String tableName, final String catalog, final String schema, final BaseConnection baseConnection, final ColumnSettings columnSettings) throws Exception {
        final Vector rows = new Vector();
        final ColumnInfoList columns = baseConnection.getColumnInfos(null, schema, tableName);
        for (int i = 0; i < columns.size(); ++i) {
            final ColumnInfo column = columns.getColumn(i);
            final Vector row = new Vector();
            row.add(catalog);
            row.add(schema);
            row.add(column.getTableName());
            row.add(column.getColumnName());
            row.add(null);
            row.add(null);
            // The ordinal plus one, written as text; for a numeric ordinal of 0 this gives "1".
            row.add(column.getOrdinal() + 1 + "");
            row.add(0);
            row.add(null);
            final boolean nullable = column.isNullable();
            // The flag bits and the following 1/0 cell both come from the same nullability value.
            row.add(buildColumnFlags(column.isWritable(), nullable));
            if (nullable) {
                row.add(1);
            }
            else {
                row.add(0);
            }
            // All later type-dependent cells branch on this mapped code rather than on the raw
            // java.sql type.
            final int typeCode = mapSqlType(column.getSqlType());
            row.add(typeCode);
            row.add(null);
            // nvarchar reports the column length and twice that value, so length 50 gives 50 and
            // 100; bit reports 1 and 1; every other code leaves both cells null.
            if (typeCode == SqlServerMetaData.TYPE_NVARCHAR_CODE) {
                final int length = column.getLength();
                row.add(length);
                row.add(length * 2);
            }
            else if (typeCode == SqlServerMetaData.TYPE_BIT_CODE) {
                row.add(1);
                row.add(1);
            }
            else {
                row.add(null);
                row.add(null);
            }
            // bigint and int report the fixed precision with a null scale, decimal reports the
            // column's own precision and scale, and every other code leaves both null.
            if (typeCode == SqlServerMetaData.TYPE_BIGINT_CODE) {
                row.add(SqlServerMetaData.BIGINT_PRECISION);
                row.add(null);
            }
            else if (typeCode == SqlServerMetaData.TYPE_INT_CODE) {
                row.add(SqlServerMetaData.INT_PRECISION);
                row.add(null);
            }
            else if (typeCode == SqlServerMetaData.TYPE_DECIMAL_CODE) {
                final int precision = column.getPrecision();
                final int scale = column.getScale();
                row.add(precision);
                row.add(scale);
            }
            else {
                row.add(null);
                row.add(null);
            }
            // Only the date/time code gets the fixed scale of 3, and that code covers DATE,
            // TIMESTAMP and TIME alike.
            if (typeCode == SqlServerMetaData.TYPE_DATETIME_CODE) {
                row.add(SqlServerMetaData.DATETIME_SCALE);
            }
            else {
                row.add(null);
            }
            row.add(null);
            row.add(null);
            row.add(null);
            row.add(null);
            row.add(null);
            // Collation is read from ColumnSettings only for nvarchar columns; other codes write
            // null.
            if (typeCode == SqlServerMetaData.TYPE_NVARCHAR_CODE) {
                row.add(columnSettings.getCollationName());
            }
            else {
                row.add(null);
            }
            row.add(null);
            row.add(null);
            row.add(null);
            row.add(null);
            // Both branches add exactly four cells so that the trailing cells keep their
            // positions; the literals are written as they stand.
            if (typeCode == SqlServerMetaData.TYPE_NVARCHAR_CODE) {
                row.add(columnSettings.getLcid());
                row.add(196609);
                row.add(columnSettings.getSortId());
                row.add(38735446068L);
            }
            else {
                row.add(null);
                row.add(null);
                row.add(52);
                row.add(null);
            }
            row.add(0);
            row.add(null);
            row.add(null);
            row.add(null);
            row.add(null);
            row.add(null);
            row.add(null);
            row.add(null);
            row.add(0);
            row.add(0);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Filters knownTypeInfos by data type and best match, where a parsed 0 disables that filter
     * and two non-zero values must both match. For example, data type 135 alone returns date,
     * samlldatetime, datetime2 and datetime, and 131 returns decimal and numeric. A non-String
     * value fails the cast and is reported as error 20.
     */
    public static RowSet getTypeInfo(final Parameter[] array) throws DatabaseException {
        int dataType = 0;
        int bestMatch = 0;
        final Vector header = RowsetSchema.getColumns(RowsetSchema.PROVIDER_TYPES, null);
        final Vector rows = new Vector();
        try {
            for (int i = 0; i < array.length; ++i) {
                final String name = array[i].name;
                if (StringUtils2.isEmpty(name)) {
                    if (i == 0) {
                        dataType = StringUtils2.toInt((String) array[i].value, 0);
                    }
                    else if (i == 1) {
                        bestMatch = StringUtils2.toInt((String) array[i].value, 0);
                    }
                }
                else if (name.equalsIgnoreCase(SqlServerMetaData.dataTypeParam)) {
                    dataType = StringUtils2.toInt((String) array[i].value, 0);
                }
                else if (name.equalsIgnoreCase(SqlServerMetaData.bestMatchParam)) {
                    bestMatch = StringUtils2.toInt((String) array[i].value, 0);
                }
            }
            for (int j = 0; j < SqlServerMetaData.knownTypeInfos.length; ++j) {
                if (dataType != 0 && bestMatch != 0) {
                    if (SqlServerMetaData.knownTypeInfos[j].getDataType() != dataType) {
                        continue;
                    }
                    if (SqlServerMetaData.knownTypeInfos[j].getBestMatch() != bestMatch) {
                        continue;
                    }
                    rows.add(SqlServerMetaData.knownTypeInfos[j].toRow());
                }
                else if (dataType != 0) {
                    if (SqlServerMetaData.knownTypeInfos[j].getDataType() != dataType) {
                        continue;
                    }
                    rows.add(SqlServerMetaData.knownTypeInfos[j].toRow());
                }
                else if (bestMatch != 0) {
                    if (SqlServerMetaData.knownTypeInfos[j].getBestMatch() != bestMatch) {
                        continue;
                    }
                    rows.add(SqlServerMetaData.knownTypeInfos[j].toRow());
                }
                else {
                    rows.add(SqlServerMetaData.knownTypeInfos[j].toRow());
                }
            }
        }
        catch (Exception ex) {
            throw new DatabaseException(20, EncodingException.getMessage(ex));
        }
        return new ResultSetAdapter(header, rows);
    }

    /**
     * Header-only rowset; no statistics rows are produced.
     */
    public static RowSet getStatistics() throws DatabaseException {
        return new ResultSetAdapter(RowsetSchema.getColumns(RowsetSchema.TABLE_STATISTICS, null), new Vector());
    }

    /**
     * 0x4 marks a writable column and 0x20 a nullable one; both give 0x24 (36), neither gives 0.
     */
    private static int buildColumnFlags(final boolean writable, final boolean nullable) {
        int flags = 0;
        if (writable) {
            flags |= 0x4;
        }
        if (nullable) {
            flags |= 0x20;
        }
        return flags;
    }

    // Maps a java.sql.Types code to the type code used in the rowsets; unknown types become nvarchar
    private static int mapSqlType(final int sqlType) {
        int typeCode;
        if (sqlType == Types.VARCHAR) {
            typeCode = SqlServerMetaData.TYPE_NVARCHAR_CODE;
        }
        else if (sqlType == Types.INTEGER) {
            typeCode = SqlServerMetaData.TYPE_INT_CODE;
        }
        else if (sqlType == Types.BIGINT) {
            typeCode = SqlServerMetaData.TYPE_BIGINT_CODE;
        }
        else if (sqlType == Types.BOOLEAN) {
            typeCode = SqlServerMetaData.TYPE_BIT_CODE;
        }
        else if (sqlType == Types.FLOAT) {
            // Types.FLOAT maps to the real code and Types.DOUBLE to the float code, matching the
            // precisions 7 and 15 in knownTypeInfos.
            typeCode = SqlServerMetaData.TYPE_REAL_CODE;
        }
        else if (sqlType == Types.DOUBLE) {
            typeCode = SqlServerMetaData.TYPE_FLOAT_CODE;
        }
        else if (sqlType == Types.DECIMAL) {
            typeCode = SqlServerMetaData.TYPE_DECIMAL_CODE;
        }
        else if (sqlType == Types.DATE || sqlType == Types.TIMESTAMP) {
            typeCode = SqlServerMetaData.TYPE_DATETIME_CODE;
        }
        else if (sqlType == Types.TIME) {
            typeCode = SqlServerMetaData.TYPE_DATETIME_CODE;
        }
        else {
            typeCode = SqlServerMetaData.TYPE_NVARCHAR_CODE;
        }
        return typeCode;
    }

    /**
     * Nine cells per table: the given catalog and schema rather than values from the TableInfo,
     * then name, type, three nulls, the supplied date and a null. A null list gives no rows
     * instead of failing.
     */
    private static Vector buildTableRows(final TableList list, final String catalog, final String schema, final Date date) throws Exception {
        final Vector rows = new Vector();
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                final TableInfo table = list.get(i);
                final Vector row = new Vector();
                row.add(catalog);
                row.add(schema);
                row.add(table.getName());
                row.add(table.getType());
                row.add(null);
                row.add(null);
                row.add(null);
                row.add(date);
                row.add(null);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Fifteen cells per table for the TABLES_INFO header, with catalog from the table reference
     * and schema as passed. A null list gives no rows.
     */
    private static Vector buildColumnRows(final TableList list, final String schema, final TableReference tableReference, final boolean use64Bit) throws Exception {
        final Vector rows = new Vector();
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                final TableInfo table = list.getItem(i);
                final Vector row = new Vector();
                row.add(tableReference.getCatalogName());
                row.add(schema);
                row.add(table.getName());
                row.add(table.getType());
                row.add(null);
                row.add(1);
                row.add(1);
                // use64Bit switches this pair between 21 and 8 and between 19 and 4; both branches
                // add two cells so the rest of the row stays aligned.
                if (use64Bit) {
                    row.add(21);
                    row.add(8);
                }
                else {
                    row.add(19);
                    row.add(4);
                }
                row.add(0);
                row.add(0);
                row.add(0);
                row.add(null);
                row.add(null);
                row.add(0);
                rows.add(row);
            }
        }
        return rows;
    }
}
