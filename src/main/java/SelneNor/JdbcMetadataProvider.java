/*
 * Serves a fixed set of sys_* metadata tables as if they were queryable tables. buildTableMap
 * answers with the column layout of the requested table. Each layout is built once into a static
 * list under LOCK and copied into a new ColumnInfoList on every call. doExecute reads catalog,
 * schema, table and other filter values out of the SELECT's criteria through getColumnValue and
 * resolveValue, picks a list method by table name, and hands the resulting ParamMap rows to
 * QueryResultSet, with row keys that mirror the column names of the matching layout. The
 * sys_sqlinfo rows come from buildServerInfo, which caches name/value capability pairs derived
 * from Config.settings and ProviderSettings on first use.
 */
package SelneNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Pairs each sys_* name with a column layout from buildTableMap and a row list from doExecute.
 * Both match names ignoring case, and a name outside the handled set gives an empty layout map and
 * an empty row list.
 */
class JdbcMetadataProvider extends DualTableSource {

    /**
     * Lazily built column layouts, one per metadata table, shared by every instance. Each is
     * created at most once inside synchronized(LOCK) and is not replaced afterwards, so its
     * ColumnInfo objects keep the catalog, schema and table names of the call that built them.
     */
    private static List<ColumnInfo> catalogColumns;
    private static List<ColumnInfo> schemaColumns;
    private static List<ColumnInfo> tablesViewsColumns;
    private static List<ColumnInfo> tablesColumns;
    private static List<ColumnInfo> viewsColumns;
    private static List<ColumnInfo> tableColumnsDefs;
    private static List<ColumnInfo> viewColumnsDefs;
    private static List<ColumnInfo> procedureColumns;
    private static List<ColumnInfo> procedureParameterColumns;
    private static List<ColumnInfo> keyColumns;
    private static List<ColumnInfo> connectionPropColumns;
    private static List<ColumnInfo> sqlInfoColumns;
    private static List<ColumnInfo> queryStatsColumns;

    /**
     * Cached sys_sqlinfo rows from buildServerInfo. The same list object goes to every caller, so
     * any change made to it would appear in every later result.
     */
    private static List<ParamMap> serverInfoRows;

    /**
     * Column listing modes for listColumns, numbered in a fixed order. listColumns fetches
     * getColumnsWithKeys for every mode at or above COLUMNS_WITH_REFS_MODE, and the
     * KeyedColumnInfoList casts for PRIMARY_KEYS_MODE and FOREIGN_KEYS_MODE rely on that, so a new
     * mode has to be placed with that comparison in mind.
     */
    private static final int COLUMNS_MODE = 1;
    private static final int COLUMNS_WITH_REFS_MODE = COLUMNS_MODE + 1;
    private static final int PRIMARY_KEYS_MODE = COLUMNS_WITH_REFS_MODE + 1;
    private static final int FOREIGN_KEYS_MODE = PRIMARY_KEYS_MODE + 1;

    /**
     * Returns a map with at most one entry, keyed by the lower-cased table name and holding that
     * table's column layout. Names compare ignoring case, so "SYS_Tables" is stored under
     * "sys_tables", and an unknown name returns an empty map. The catalog, schema and table
     * arguments only affect a layout when it is first built.
     */
    @Override
    protected Hashtable<String, ColumnInfoList> buildTableMap(String sCatalogName, String sSchemaName, String sTableName, ArrayList<ColumnFilter> parameters)
        throws Exception
    {
        Hashtable<String, ColumnInfoList> tableMap = new Hashtable<String, ColumnInfoList>();

        if (sTableName.equalsIgnoreCase("sys_catalogs")) {
            tableMap.put(sTableName.toLowerCase(), getCatalogsTable());
        }
        else if (sTableName.equalsIgnoreCase("sys_schemas")) {
            // The schemas layout takes only the catalog, so its entries carry null schema and
            // table names.
            tableMap.put(sTableName.toLowerCase(), getSchemasTable(sCatalogName));
        }
        else if (sTableName.equalsIgnoreCase("sys_tables")) {
            // The lower-cased name is also the table name stored in the layout's ColumnInfo
            // entries when the layout is first built.
            tableMap.put(sTableName.toLowerCase(), getTablesTable(sCatalogName, sSchemaName, sTableName.toLowerCase()));
        }
        else if (sTableName.equalsIgnoreCase("sys_views")) {
            tableMap.put(sTableName.toLowerCase(), getViewsTable(sCatalogName, sSchemaName, sTableName.toLowerCase()));
        }
        else if (sTableName.equalsIgnoreCase("sys_tablesviews")) {
            tableMap.put(sTableName.toLowerCase(), getTablesViewsTable(sCatalogName, sSchemaName, sTableName.toLowerCase()));
        }
        else if (sTableName.equalsIgnoreCase("sys_tablecolumns")) {
            tableMap.put(sTableName.toLowerCase(), getTableColumnsTable(sCatalogName, sSchemaName, sTableName.toLowerCase()));
        }
        else if (sTableName.equalsIgnoreCase("sys_viewcolumns")) {
            tableMap.put(sTableName.toLowerCase(), getViewColumnsTable(sCatalogName, sSchemaName, sTableName.toLowerCase()));
        }
        else if (sTableName.equalsIgnoreCase("sys_procedures")) {
            tableMap.put(sTableName.toLowerCase(), getProceduresTable(sCatalogName, sSchemaName, sTableName.toLowerCase()));
        }
        else if (sTableName.equalsIgnoreCase("sys_procedureparameters")) {
            tableMap.put(sTableName.toLowerCase(), getProcedureParametersTable(sCatalogName, sSchemaName, sTableName.toLowerCase()));
        }
        else if (sTableName.equalsIgnoreCase("sys_keycolumns")) {
            tableMap.put(sTableName.toLowerCase(), getKeyColumnsTable(sCatalogName, sSchemaName, sTableName.toLowerCase()));
        }
        else if (sTableName.equalsIgnoreCase("sys_connection_props")) {
            tableMap.put(sTableName.toLowerCase(), getConnectionPropsTable(sCatalogName, sSchemaName, sTableName.toLowerCase()));
        }
        else if (sTableName.equalsIgnoreCase("sys_sqlinfo")) {
            tableMap.put(sTableName.toLowerCase(), getSqlInfoTable(sCatalogName, sSchemaName, sTableName.toLowerCase()));
        }
        else if (sTableName.equalsIgnoreCase("sys_querystats")) {
            tableMap.put(sTableName.toLowerCase(), getQueryStatsTable(sCatalogName, sSchemaName, sTableName.toLowerCase()));
        }

        return tableMap;
    }

    /**
     * Accepts only SELECT and fails with a 400 error before any criteria are read. Filter values
     * come from the WHERE criteria, a table-name branch builds the rows, and a missing result
     * becomes an empty list.
     */
    @Override
    protected ResultCursor doExecute() throws Exception {
        if (query.getSelect() == null) {
            throw SqlErrors.create(400, ErrorFactory2.format("Only SELECT queries can be executed on metadata tables."));
        }

        PagedRequestBase sq = query.getSelect();

        // Each filter is null when the criteria hold no condition on that column. getColumnValue
        // also honours select-list aliases.
        String catalogFilterValue = getColumnValue(sq, "TABLE_CAT", params);
        String schemaFilterValue = getColumnValue(sq, "TABLE_SCHEM", params);
        String tableFilterValue = getColumnValue(sq, "TABLE_NAME", params);
        // TableName is tried only when TABLE_NAME gave nothing, so a query filtering on either
        // spelling reaches the same table filter.
        if (tableFilterValue == null) {
            tableFilterValue = getColumnValue(sq, "TableName", params);
        }

        // Rows are only listed when there is no criteria or its value is not false.
        SqlValue onlyPkFilterValue = (sq.getCriteria() == null ? null : sq.getCriteria().getValue());

        List<ParamMap> rows = null;
        // && binds tighter than ||, so rows are built when there are no criteria at all, or when
        // the criteria value is non-null and not equal to false. When criteria exist but
        // getValue() yields null or equals false, no branch runs and the result is empty.
        if ((sq.getCriteria() == null)
                || (onlyPkFilterValue != null) && ! onlyPkFilterValue.equals(false))
        {
            // Each branch compares the query's table name ignoring case. A name that matches none
            // of them leaves rows null.
            if (StringUtils2.equalsIgnoreCase("sys_catalogs", sq.getTableName())) {
                rows = listCatalogs();
            }
            else if (StringUtils2.equalsIgnoreCase("sys_schemas", sq.getTableName())) {
                rows = listSchemas(catalogFilterValue);
            }
            else if (StringUtils2.equalsIgnoreCase("sys_tables", sq.getTableName())) {
                // sys_tables rows come from connection.getTables through buildDummyColumn, with
                // the same five keys that the tables layout declares.
                rows = buildDummyColumn(catalogFilterValue, schemaFilterValue, tableFilterValue);
            }
            else if (StringUtils2.equalsIgnoreCase("sys_views", sq.getTableName())) {
                rows = listViews(catalogFilterValue, schemaFilterValue, tableFilterValue);
            }
            else if (StringUtils2.equalsIgnoreCase("sys_tablesviews", sq.getTableName())) {
                rows = listTablesAndViews(catalogFilterValue, schemaFilterValue, tableFilterValue);
            }
            else if (StringUtils2.equalsIgnoreCase("sys_tablecolumns", sq.getTableName())) {
                // IS_KEY is read through toBoolean with a false default. A true value narrows the
                // list to primary-key columns, and otherwise COLUMNS_MODE lists every column.
                String sIsKeyFilterValue = getColumnValue(sq, "IS_KEY", params);
                rows = listColumns(catalogFilterValue, schemaFilterValue, tableFilterValue, StringUtils2.toBoolean(sIsKeyFilterValue, false) ? PRIMARY_KEYS_MODE : COLUMNS_MODE);
            }
            else if (StringUtils2.equalsIgnoreCase("sys_viewcolumns", sq.getTableName())) {
                String sIsKeyFilterValue = getColumnValue(sq, "IS_KEY", params);
                // Views are resolved first with the catalog, schema and table filters. listColumns
                // then runs once per view with that view's own catalog, schema and name, so the
                // filters select views rather than columns. Rows are appended in view order, and
                // no views gives an empty list.
                TableList views = connection.getViews(catalogFilterValue, schemaFilterValue, tableFilterValue);
                rows = new ArrayList<ParamMap>();
                for (int i=0; i<views.getCount(); i++) {
                    rows.addAll(listColumns(views.getTable(i).getCatalogName(), views.getTable(i).getSchemaName(), views.getTable(i).getTableName(), StringUtils2.toBoolean(sIsKeyFilterValue, false) ? PRIMARY_KEYS_MODE : COLUMNS_MODE));
                }
            }
            else if (StringUtils2.equalsIgnoreCase("sys_procedures", sq.getTableName())) {
                // Procedure tables filter on PROCEDURE_CAT, PROCEDURE_SCHEM and PROCEDURE_NAME,
                // not on the TABLE_* values read above.
                String procCatalogFilterValue = getColumnValue(sq, "PROCEDURE_CAT", params);
                String procSchemaFilterValue = getColumnValue(sq, "PROCEDURE_SCHEM", params);
                String procProcFilterValue = getColumnValue(sq, "PROCEDURE_NAME", params);

                rows = listProcedures(procCatalogFilterValue, procSchemaFilterValue, procProcFilterValue);
            }
            else if (StringUtils2.equalsIgnoreCase("sys_procedureparameters", sq.getTableName())) {
                String procCatalogFilterValue = getColumnValue(sq, "PROCEDURE_CAT", params);
                String procSchemaFilterValue = getColumnValue(sq, "PROCEDURE_SCHEM", params);
                String procProcFilterValue = getColumnValue(sq, "PROCEDURE_NAME", params);

                rows = listProcedureParameters(procCatalogFilterValue, procSchemaFilterValue, procProcFilterValue);
            }
            else if (StringUtils2.equalsIgnoreCase("sys_keycolumns", sq.getTableName())) {
                // sys_keycolumns always takes a keyed column source. An IS_FOREIGNKEY value of
                // true keeps only foreign-key columns, and otherwise COLUMNS_WITH_REFS_MODE
                // returns every column with its reference fields.
                String sIsKeyFilterValue = getColumnValue(sq, "IS_FOREIGNKEY", params);
                rows = listColumns(catalogFilterValue, schemaFilterValue, tableFilterValue, StringUtils2.toBoolean(sIsKeyFilterValue, false) ? FOREIGN_KEYS_MODE : COLUMNS_WITH_REFS_MODE);
            }
            else if (StringUtils2.equalsIgnoreCase("sys_connection_props", sq.getTableName())) {
                // The property definitions are prepared first and their rows returned as they are.
                // The catalog, schema and table filters read above play no part here.
                FieldMetadataList pdl = ProviderSettings.getPropertyDefinitions();
                pdl.prepare();
                rows = pdl.getRows();
            }
            else if (StringUtils2.equalsIgnoreCase("sys_sqlinfo", sq.getTableName())) {
                // Handle exact match + wildcards.
                rows = getRowsFromSource(sq.getCriteria());
            }
            else if (StringUtils2.equalsIgnoreCase("sys_querystats", sq.getTableName())) {
                // Both ids pass straight to ConnectionRegistry.findAll, and either is null when
                // the query has no condition on it.
                String sId = getColumnValue(sq, "ID", params);
                rows = listQueryStats(getColumnValue(sq, "CONNECTION_ID", params), sId);
            }
        }

        // Covers an unmatched table name, criteria that skipped the dispatch, and any branch that
        // left rows null, so QueryResultSet receives a list rather than null.
        if (rows == null) {
            rows = new ArrayList<ParamMap>();
        }

        return new QueryResultSet(rows, sq, connection, this);
    }

    /**
     * Makes one row per catalog name, holding only TABLE_CAT. A null array from the connection
     * gives an empty list rather than an error.
     */
    private List<ParamMap> listCatalogs() throws QbException3 {
        String[] catalogs = connection.getCatalogs();
        List<ParamMap> rows = new ArrayList<ParamMap>();
        if (catalogs != null) {
            for (String catalog : catalogs) {
                ParamMap row = PropertyBagFactory.create();

                row.put("TABLE_CAT", catalog);

                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Passes the catalog filter to connection.getSchemas and writes TABLE_CAT and TABLE_SCHEM for
     * each entry. A null array gives an empty list.
     */
    private List<ParamMap> listSchemas(String sCatalog)
        throws QbException3
    {
        NamedParameters[] schemas = connection.getSchemas(sCatalog);
        List<ParamMap> rows = new ArrayList<ParamMap>();
        if (schemas != null) {
            for (NamedParameters schema : schemas) {
                ParamMap row = PropertyBagFactory.create();

                row.put("TABLE_CAT", schema.getCatalogName());
                row.put("TABLE_SCHEM", schema.getSchemaName());

                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Makes one row per table from connection.getTables, with the five keys of the tables layout.
     * Unlike listCatalogs, the TableList is read without a null check, so getTables has to return
     * a list.
     */
    private List<ParamMap> buildDummyColumn(
            String sCatalog, String sSchema, String sTable)
        throws QbException3
    {
        TableList tables = connection.getTables(sCatalog, sSchema, sTable);
        List<ParamMap> rows = new ArrayList<ParamMap>();
        for (int i=0; i<tables.getCount(); i++) {
            ParamMap row = PropertyBagFactory.create();
            TableInfo tableInfo = tables.getTable(i);

            row.put("TABLE_CAT", tableInfo.getCatalogName());
            row.put("TABLE_SCHEM", tableInfo.getSchemaName());
            row.put("TABLE_NAME", tableInfo.getTableName());
            row.put("TABLE_TYPE", tableInfo.getTableType());
            row.put("REMARKS", tableInfo.getRemarks());

            rows.add(row);
        }
        return rows;
    }

    /**
     * Writes the same five keys as buildDummyColumn but reads connection.getViews, so tables and
     * views are listed apart unless sys_tablesviews is queried.
     */
    private List<ParamMap> listViews(String sCatalog, String sSchema, String sTable)
        throws QbException3
    {
        TableList tables = connection.getViews(sCatalog, sSchema, sTable);
        List<ParamMap> rows = new ArrayList<ParamMap>();
        for (int i=0; i<tables.getCount(); i++) {
            ParamMap row = PropertyBagFactory.create();
            TableInfo tableInfo = tables.getTable(i);

            row.put("TABLE_CAT", tableInfo.getCatalogName());
            row.put("TABLE_SCHEM", tableInfo.getSchemaName());
            row.put("TABLE_NAME", tableInfo.getTableName());
            row.put("TABLE_TYPE", tableInfo.getTableType());
            row.put("REMARKS", tableInfo.getRemarks());

            rows.add(row);
        }
        return rows;
    }

    /**
     * Concatenates tables and then views, optionally sorts them, and writes each TableInfo once.
     * processed.contains relies on TableInfo.equals, so two entries count as the same only if that
     * method says so, and the first of them in the final order is kept.
     */
    private List<ParamMap> listTablesAndViews(String sCatalog, String sSchema, String sTable)
        throws QbException3
    {
        TableList tables = connection.getTables(sCatalog, sSchema, sTable);
        TableList views = connection.getViews(sCatalog, sSchema, sTable);

        // Sorting acts on this new TableList, not on the lists returned by the connection.
        TableList tablesAndViews = new TableList();
        tablesAndViews.addAll(tables);
        tablesAndViews.addAll(views);

        // SortTables defaults to true when unset. Sorting happens before de-duplication, so with
        // sorting on, the sort order decides which of two equal entries survives. With sorting
        // off, the entry from getTables wins over a matching view.
        if (Config.settings.getBoolean(ConnectionProperty.SortTables, true)) {
            tablesAndViews.sort();
        }

        List<TableInfo> processed = new ArrayList<TableInfo>();
        List<ParamMap> rows = new ArrayList<ParamMap>();
        for (int i=0; i<tablesAndViews.getCount(); i++) {
            ParamMap row = PropertyBagFactory.create();
            TableInfo tableInfo = tablesAndViews.getTable(i);

            if (! processed.contains(tableInfo)) {
                row.put("TABLE_CAT", tableInfo.getCatalogName());
                row.put("TABLE_SCHEM", tableInfo.getSchemaName());
                row.put("TABLE_NAME", tableInfo.getTableName());
                row.put("TABLE_TYPE", tableInfo.getTableType());
                row.put("REMARKS", tableInfo.getRemarks());

                rows.add(row);

                processed.add(tableInfo);
            }
        }
        return rows;
    }

    /**
     * Turns one table's column metadata into rows shaped like the column layout, adding
     * IS_FOREIGNKEY and REFERENCED_* keys for foreign keys. The mode picks the source list and
     * which columns survive: COLUMNS_MODE and COLUMNS_WITH_REFS_MODE keep all, PRIMARY_KEYS_MODE
     * keeps only primary keys, and FOREIGN_KEYS_MODE keeps only foreign keys.
     */
    private List<ParamMap> listColumns(String sCatalog, String sSchema, String sTable, int mode)
        throws QbException3
    {
        ColumnInfoList columns;

        // Modes 2 to 4 use getColumnsWithKeys and mode 1 uses getPseudoColumns. The key checks
        // further down work only on the keyed list.
        if (mode >= COLUMNS_WITH_REFS_MODE) {
            columns = connection.getColumnsWithKeys(sCatalog, sSchema, sTable);
        }
        else {
            columns = connection.getPseudoColumns(sCatalog, sSchema, sTable);
        }

        // The PseudoColumns connection property is parsed once per call for this table. The
        // resulting list decides which pseudo-columns are kept in the loop.
        List<PseudoColumn> pseudoCols = MetadataUtils.parsePseudoColumns(connection.getProperty("PseudoColumns"), sTable);
        List<ParamMap> rows = new ArrayList<ParamMap>();
        for (int i=0; i<columns.getCount(); i++) {
            ParamMap row = PropertyBagFactory.create();
            ColumnInfo column = columns.getColumn(i);

            // A column marked IsPseudoColumn is kept only if it matches an entry in that list.
            // Ordinary columns are not dropped by this check.
            if (StringUtils2.toBoolean(column.getAttribute("IsPseudoColumn"), false)
                    && ! MetadataUtils.matchesPseudoColumn(pseudoCols, column.getColumnName()))
            {
                // skip it.
                continue;
            }

            // Index i is the position in the keyed list, so the key checks use the same index as
            // getColumn(i). The casts are reached only in modes 3 and 4, which took
            // getColumnsWithKeys above.
            if (mode == PRIMARY_KEYS_MODE && ! ((KeyedColumnInfoList) columns).isPrimaryKey(i)) {
                continue;
            }
            else if (mode == FOREIGN_KEYS_MODE && ! ((KeyedColumnInfoList) columns).isForeignKey(i)) {
                continue;
            }

            row.put("TABLE_CAT", column.getCatalogName());
            row.put("TABLE_SCHEM", column.getSchemaName());
            row.put("TABLE_NAME", column.getTableName());
            row.put("COLUMN_NAME", column.getColumnName());
            // Numeric metadata is stored as strings. DATA_TYPE holds the java.sql.Types code, so
            // Types.VARCHAR becomes "12".
            row.put("DATA_TYPE", column.getDataType() + "");
            row.put("TYPE_NAME", column.getTypeName());

            // A value below 0 marks an unknown size, and COLUMN_SIZE is then left out of the row
            // instead of being set. A size of 0 is still written.
            if (column.getColumnSize() > -1) {
                row.put("COLUMN_SIZE", column.getColumnSize()+"");
            }

            // BUFFER_LENGTH and NUM_PREC_RADIX are fixed for every column rather than read from
            // the metadata.
            row.put("BUFFER_LENGTH", "65535");

            // The same scale goes both here and to NUMERICSCALE below, under the same rule of
            // writing only values of 0 or more.
            if (column.getScale() > -1) {
                row.put("DECIMAL_DIGITS", column.getScale()+"");
            }

            row.put("NUM_PREC_RADIX", "10");

            // NULLABLE ("1"/"0") and IS_NULLABLE ("YES"/"NO") both come from isNullable, so the
            // two always agree.
            row.put("NULLABLE", (column.isNullable() ? "1" : "0"));

            row.put("REMARKS", column.getRemarks());
            row.put("COLUMN_DEF", null);
            row.put("SQL_DATA_TYPE", null);
            row.put("SQL_DATETIME_SUB", null);

            String charOctetLength = null;
            // CHAR_OCTET_LENGTH is the column size only for character, binary and BLOB types whose
            // size is known. A VARCHAR of size 50 gives "50", while a VARCHAR of size -1 or any
            // INTEGER column gives null. Unlike COLUMN_SIZE, this key is always put, possibly with
            // null.
            switch (column.getDataType()) {
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                case Types.BLOB:
                    if (column.getColumnSize() > -1) {
                        charOctetLength = column.getColumnSize()+"";
                    }
                    break;
                default: charOctetLength = null;
            }
            row.put("CHAR_OCTET_LENGTH", charOctetLength);
            row.put("ORDINAL_POSITION", column.getOrdinal()+"");
            row.put("IS_NULLABLE", (column.isNullable() ? "YES" : "NO"));
            row.put("SCOPE_CATALOG", null);
            row.put("SCOPE_SCHEMA", null);
            row.put("SCOPE_TABLE", null);
            row.put("SOURCE_DATA_TYPE", null);
            row.put("IS_AUTOINCREMENT", (column.isAutoIncrement() ? "YES" : "NO"));
            row.put("IS_GENERATEDCOLUMN", (column.isGenerated() ? "YES" : "NO"));

            // custom fields.
            row.put("IS_READONLY", column.isReadOnly() + "");
            // The custom flags are written as "true" or "false" by concatenating the boolean with
            // an empty string.
            row.put("IS_KEY", column.isKey() + "");
            // Precision follows the same rule as size: only values of 0 or more are written.
            if (column.getPrecision() > -1) {
                row.put("NUMERICPRECISION", column.getPrecision()+"");
            }
            if (column.getScale() > -1) {
                row.put("NUMERICSCALE", column.getScale()+"");
            }
            row.put("IS_HIDDEN", column.isHidden() + "");

            // A non-empty foreign-key string marks the column as a foreign key. A column without
            // one gets no IS_FOREIGNKEY key at all rather than "false".
            String foreignKeyValue = column.getForeignKey();
            if (! StringUtils2.isNullOrEmpty(foreignKeyValue)) {
                row.put("IS_FOREIGNKEY", "true");

                String[] foreignKeyParts = new String[0];
				try {
					// Any parse failure is rethrown as QbException3 carrying the original message,
					// so one malformed reference fails the whole listing.
					foreignKeyParts = ForeignKeyParser.split(new ForeignKeyString(foreignKeyValue));
				} catch (Exception e) {
					throw new QbException3("", EncodingException.getMessage(e));
				}
                // offset starts at the last index, and each check tests the value before
                // decrementing it and then reads offset+1, which is the index just tested. For
                // [cat, sch, tbl, col], offset 3 puts the column at index 3, the table at 2, the
                // schema at 1 and the catalog at 0. For [tbl, col], offset 1 puts the column at 1
                // and the table at 0, then -1 > -1 fails, so the schema and catalog keys are not
                // set. An empty array sets none of them.
                int offset = foreignKeyParts.length - 1;

                // Parts are read from the end: column, table, schema, catalog.
                if (offset-- > -1) {
                    row.put("REFERENCED_COLUMN_NNAME", foreignKeyParts[offset+1]);
                }

                if (offset-- > -1) {
                    row.put("REFERENCED_TABLE_NAME", foreignKeyParts[offset+1]);
                }

                if (offset-- > -1) {
                    row.put("REFERENCED_SCHEMA_NAME", foreignKeyParts[offset+1]);
                }

                if (offset-- > -1) {
                    row.put("REFERENCED_CATALOG_NAME", foreignKeyParts[offset+1]);
                }
            }

            rows.add(row);
        }

        return rows;
    }

    /**
     * Makes one row per procedure from getProcedureSet, with catalog, schema, name, remarks and
     * type. The reserved1 to reserved3 columns of the procedures layout get no value.
     */
    private List<ParamMap> listProcedures(
            String sCatalog, String sSchema, String sProcedure)
        throws QbException3
    {
        ListItemArray procedures = connection.getProcedureSet(sCatalog, sSchema, sProcedure);
        List<ParamMap> rows = new ArrayList<ParamMap>();
        for (int i=0; i<procedures.getCount(); i++) {
            ParamMap row = PropertyBagFactory.create();
            ProcedureInfo procedure = procedures.getItem(i);

            row.put("PROCEDURE_CAT", procedure.getCatalogName());
            row.put("PROCEDURE_SCHEM", procedure.getSchemaName());
            row.put("PROCEDURE_NAME", procedure.getProcedureName());
            row.put("REMARKS", procedure.getRemarks());
            row.put("PROCEDURE_TYPE", procedure.getProcedureType());

            rows.add(row);
        }

        return rows;
    }

    /**
     * Makes one row per parameter from getProcedureSetFiltered. Numeric fields are turned into
     * strings as they come, so a negative precision or length is written as its number here rather
     * than left out as in listColumns. RADIX is fixed at 10, and several standard fields are
     * always null.
     */
    private List<ParamMap> listProcedureParameters(
            String sCatalog, String sSchema, String sProcedure)
        throws QbException3
    {
        ProcedureParameterList parameters = connection.getProcedureSetFiltered(sCatalog, sSchema, sProcedure);
        List<ParamMap> rows = new ArrayList<ParamMap>();
        for (int i=0; i<parameters.getCount(); i++) {
            ParamMap row = PropertyBagFactory.create();
            ForeignKeyInfo procedureParam = parameters.getParameter(i);

            row.put("PROCEDURE_CAT", procedureParam.getCatalogName());
            row.put("PROCEDURE_SCHEM", procedureParam.getSchemaName());
            row.put("PROCEDURE_NAME", procedureParam.getProcedureName());
            row.put("COLUMN_NAME", procedureParam.getColumnName());
            row.put("COLUMN_TYPE", procedureParam.getColumnType()+"");
            row.put("DATA_TYPE", procedureParam.getDataType()+"");
            row.put("TYPE_NAME", procedureParam.getTypeName());
            row.put("PRECISION", procedureParam.getPrecision()+"");
            row.put("LENGTH", procedureParam.getLength()+"");
            row.put("SCALE", procedureParam.getScale()+"");
            row.put("RADIX", "10");
            row.put("NULLABLE", (procedureParam.isNullable() ? "1" : "0"));
            row.put("REMARKS", procedureParam.getRemarks());

            row.put("COLUMN_DEF", null);
            row.put("SQL_DATA_TYPE", null);

            row.put("CHAR_OCTET_LENGTH", null);
            row.put("ORDINAL_POSITION", procedureParam.getOrdinal()+"");
            row.put("IS_NULLABLE", (procedureParam.isNullable() ? "YES" : "NO"));
            row.put("SPECIFIC_NAME", null);

            rows.add(row);
        }

        return rows;
    }

    /**
     * Passes both ids to ConnectionRegistry.findAll as given, including null, and makes each
     * returned entry into one row in array order.
     */
    private List<ParamMap> listQueryStats(String sConnectionId, String sQueryId)
        throws QbException3
    {
        List<ParamMap> rows = new ArrayList<ParamMap>();
        ConnectionEntry[] entries = ConnectionRegistry.findAll(sConnectionId, sQueryId);
        for (ConnectionEntry entry : entries) {
            rows.add(toQueryStatRow(entry));
        }
        return rows;
    }

    /**
     * Maps one ConnectionEntry to the query-stats keys: guid becomes ID, name becomes
     * CONNECTION_ID, usageCount becomes AFFECTED_ROWS, and active becomes "true" or "false".
     * START_TIME uses the pattern yyyy-MM-dd HH:mm:ss, or is null when no start time is set.
     */
    private static ParamMap toQueryStatRow(ConnectionEntry entry)
        throws QbException3
    {
        ParamMap row = PropertyBagFactory.create();
        row.put("ID", entry.guid);
        row.put("CONNECTION_ID", entry.name);
        row.put("SQL", entry.sql);
        row.put("IS_RUNNING", (entry.active ? "true" : "false"));

        row.put("START_TIME", (entry.startTime == null ? null : entry.startTime.format("yyyy-MM-dd HH:mm:ss")));
        row.put("AFFECTED_ROWS", entry.usageCount+"");
        return row;
    }


    /**
     * Builds the one-column catalog layout on first use under LOCK. Every call then returns a new
     * ColumnInfoList over a fresh array, but the ColumnInfo objects inside it are the shared
     * cached ones.
     */
    private ColumnInfoList getCatalogsTable()
            throws QbException3
    {
        synchronized(LOCK) {
            if (catalogColumns == null) {
                catalogColumns = new ArrayList<ColumnInfo>();

                int offset = 0;
                // offset++ hands out ordinals from 0 in declaration order, so reordering these
                // calls changes each column's ordinal.
                catalogColumns.add(MetadataUtils.newColumnInfo(null, null, null, "TABLE_CAT", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new ColumnInfoList(catalogColumns.toArray(new ColumnInfo[catalogColumns.size()]));
    }

    /**
     * Two columns, both storing the catalog name passed by the first caller.
     */
    private ColumnInfoList getSchemasTable(String sCatalogName)
            throws QbException3
    {
        synchronized(LOCK) {
            if (schemaColumns == null) {
                schemaColumns = new ArrayList<ColumnInfo>();

                int offset = 0;
                schemaColumns.add(MetadataUtils.newColumnInfo(sCatalogName, null, null, "TABLE_CAT", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                schemaColumns.add(MetadataUtils.newColumnInfo(sCatalogName, null, null, "TABLE_SCHEM", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new ColumnInfoList(schemaColumns.toArray(new ColumnInfo[schemaColumns.size()]));
    }

    /**
     * The same five-column layout as getViewsTable, used for sys_tablesviews, whose rows come from
     * listTablesAndViews.
     */
    private ColumnInfoList getTablesViewsTable(String sCatalogName, String sSchemaName, String sTableName)
        throws QbException3
    {
        synchronized(LOCK) {
            if (tablesViewsColumns == null) {
                tablesViewsColumns = new ArrayList<ColumnInfo>();

                int offset = 0;
                tablesViewsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_CAT", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                tablesViewsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_SCHEM", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                tablesViewsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_NAME", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
                tablesViewsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_TYPE", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                tablesViewsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "REMARKS", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new ColumnInfoList(tablesViewsColumns.toArray(new ColumnInfo[tablesViewsColumns.size()]));
    }



    /**
     * Differs from the views layout only in the REMARKS entry, which passes "true" after the two
     * booleans where the others pass null.
     */
    private ColumnInfoList getTablesTable(String sCatalogName, String sSchemaName, String sTableName)
            throws QbException3
    {
        synchronized(LOCK) {
            if (tablesColumns == null) {
                tablesColumns = new ArrayList<ColumnInfo>();

                int offset = 0;
                tablesColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_CAT", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                tablesColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_SCHEM", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                tablesColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_NAME", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
                tablesColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_TYPE", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                tablesColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "REMARKS", "512", offset++, "string", false, true, "true", "", "", "", false, null, false));
            }
        }

        return new ColumnInfoList(tablesColumns.toArray(new ColumnInfo[tablesColumns.size()]));
    }



    private ColumnInfoList getViewsTable(String sCatalogName, String sSchemaName, String sTableName)
            throws QbException3
    {
        synchronized(LOCK) {
            if (viewsColumns == null) {
                viewsColumns = new ArrayList<ColumnInfo>();

                int offset = 0;
                viewsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_CAT", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                viewsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_SCHEM", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                viewsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_NAME", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
                viewsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_TYPE", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                viewsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "REMARKS", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new ColumnInfoList(viewsColumns.toArray(new ColumnInfo[viewsColumns.size()]));
    }


    /**
     * sys_tablecolumns and sys_viewcolumns share their definitions through addColumnDefs but keep
     * separate caches. Each therefore holds its own ColumnInfo objects, carrying the names from
     * its own first call.
     */
    private ColumnInfoList getTableColumnsTable(String sCatalogName, String sSchemaName, String sTableName)
            throws QbException3
    {
        synchronized(LOCK) {
            if (tableColumnsDefs == null) {
                tableColumnsDefs = new ArrayList<ColumnInfo>();

                addColumnDefs(tableColumnsDefs, sCatalogName, sSchemaName, sTableName);
            }
        }

        return new ColumnInfoList(tableColumnsDefs.toArray(new ColumnInfo[tableColumnsDefs.size()]));
    }

    private ColumnInfoList getViewColumnsTable(String sCatalogName, String sSchemaName, String sTableName)
            throws QbException3
    {
        synchronized(LOCK) {
            if (viewColumnsDefs == null) {
                viewColumnsDefs = new ArrayList<ColumnInfo>();

                addColumnDefs(viewColumnsDefs, sCatalogName, sSchemaName, sTableName);
            }
        }

        return new ColumnInfoList(viewColumnsDefs.toArray(new ColumnInfo[viewColumnsDefs.size()]));
    }

    /**
     * Appends 29 definitions: the 24 column names of JDBC DatabaseMetaData.getColumns in their
     * standard order, then 5 custom ones, with ordinals 0 to 28. These names match the keys
     * listColumns writes, except that IS_FOREIGNKEY and the REFERENCED_* keys are declared only in
     * the key-columns layout.
     */
    private static void addColumnDefs(List<ColumnInfo> lst,
                                      String sCatalogName,
                                      String sSchemaName,
                                      String sTableName)
            throws QbException3
    {
        // Ordinals restart at 0 whatever the list already holds, so the caller passes an empty
        // list.
        int offset = 0;
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_CAT", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_SCHEM", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_NAME", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "COLUMN_NAME", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "DATA_TYPE", "12", offset++, "int", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TYPE_NAME", "32", offset++, "string", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "COLUMN_SIZE", "12", offset++, "int", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "BUFFER_LENGTH", "12", offset++, "int", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "DECIMAL_DIGITS", "5", offset++, "int", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "NUM_PREC_RADIX", "5", offset++, "int", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "NULLABLE", "5", offset++, "int", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "REMARKS", "1024", offset++, "string", false, true, null, "", "", "", false, null, false));
        // COLUMN_DEF through CHAR_OCTET_LENGTH, the SCOPE_* entries and SOURCE_DATA_TYPE pass
        // "true" where the other entries pass null. listColumns writes null for all of these
        // except CHAR_OCTET_LENGTH.
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "COLUMN_DEF", "512", offset++, "string", false, true, "true", "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "SQL_DATA_TYPE", "12", offset++, "int", false, true, "true", "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "SQL_DATETIME_SUB", "12", offset++, "int", false, true, "true", "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "CHAR_OCTET_LENGTH", "12", offset++, "int", false, true, "true", "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "ORDINAL_POSITION", "12", offset++, "int", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "IS_NULLABLE", "12", offset++, "string", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "SCOPE_CATALOG", "255", offset++, "string", false, true, "true", "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "SCOPE_SCHEMA", "255", offset++, "string", false, true, "true", "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "SCOPE_TABLE", "255", offset++, "string", false, true, "true", "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "SOURCE_DATA_TYPE", "5", offset++, "int", false, true, "true", "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "IS_AUTOINCREMENT", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "IS_GENERATEDCOLUMN", "255", offset++, "string", false, true, null, "", "", "", false, null, false));

        // Custom columns
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "IS_READONLY", "3", offset++, "boolean", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "IS_KEY", "3", offset++, "boolean", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "NUMERICPRECISION", "12", offset++, "int", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "NUMERICSCALE", "12", offset++, "int", false, true, null, "", "", "", false, null, false));
        lst.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "IS_HIDDEN", "3", offset++, "boolean", false, true, null, "", "", "", false, null, false));
    }

    /**
     * Eight columns, including reserved1 to reserved3 with size "0", which listProcedures does not
     * fill.
     */
    private ColumnInfoList getProceduresTable(String sCatalogName, String sSchemaName, String sTableName)
            throws QbException3
    {
        synchronized(LOCK) {
            if (procedureColumns == null) {
                procedureColumns = new ArrayList<ColumnInfo>();

                int offset = 0;
                procedureColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "PROCEDURE_CAT", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "PROCEDURE_SCHEM", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "PROCEDURE_NAME", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "reserved1", "0", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "reserved2", "0", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "reserved3", "0", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "REMARKS", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "PROCEDURE_TYPE", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new ColumnInfoList(procedureColumns.toArray(new ColumnInfo[procedureColumns.size()]));
    }



    /**
     * Twenty columns, named with the same keys that listProcedureParameters writes.
     */
    private ColumnInfoList getProcedureParametersTable(String sCatalogName, String sSchemaName, String sTableName)
            throws QbException3
    {
        synchronized(LOCK) {
            if (procedureParameterColumns == null) {
                procedureParameterColumns = new ArrayList<ColumnInfo>();

                int offset = 0;
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "PROCEDURE_CAT", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "PROCEDURE_SCHEM", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "PROCEDURE_NAME", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "COLUMN_NAME", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "COLUMN_TYPE", "12", offset++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "DATA_TYPE", "12", offset++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TYPE_NAME", "32", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "PRECISION", "12", offset++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "LENGTH", "12", offset++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "SCALE", "5", offset++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "RADIX", "5", offset++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "NULLABLE", "5", offset++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "REMARKS", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "COLUMN_DEF", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "SQL_DATA_TYPE", "12", offset++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "SQL_DATETIME_SUB", "32", offset++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "CHAR_OCTET_LENGTH", "12", offset++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "ORDINAL_POSITION", "12", offset++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "IS_NULLABLE", "5", offset++, "string", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "SPECIFIC_NAME", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new ColumnInfoList(procedureParameterColumns.toArray(new ColumnInfo[procedureParameterColumns.size()]));
    }


    /**
     * Ten columns: the table and column identity, the two key flags and the four REFERENCED_*
     * names. listColumns writes these keys, along with its other column keys, whenever a column
     * has a foreign key.
     */
    private ColumnInfoList getKeyColumnsTable(String sCatalogName, String sSchemaName, String sTableName)
            throws QbException3
    {
        synchronized(LOCK) {
            if (keyColumns == null) {
                keyColumns = new ArrayList<ColumnInfo>();

                int offset = 0;
                keyColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_CAT", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                keyColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_SCHEM", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                keyColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TABLE_NAME", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
                keyColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "COLUMN_NAME", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
                keyColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "IS_KEY", "3", offset++, "boolean", false, true, null, "", "", "", false, null, false));
                keyColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "IS_FOREIGNKEY", "3", offset++, "boolean", false, true, null, "", "", "", false, null, false));
                keyColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "REFERENCED_CATALOG_NAME", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
                keyColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "REFERENCED_SCHEMA_NAME", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
                keyColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "REFERENCED_TABLE_NAME", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
                keyColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "REFERENCED_COLUMN_NNAME", "512", offset++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new ColumnInfoList(keyColumns.toArray(new ColumnInfo[keyColumns.size()]));
    }


    /**
     * Seven columns for the property definitions. The rows come from FieldMetadataList.getRows, so
     * their keys are set there and not by this class.
     */
    private ColumnInfoList getConnectionPropsTable(String sCatalogName, String sSchemaName, String sTableName)
            throws QbException3
    {
        synchronized(LOCK) {
            if (connectionPropColumns == null) {
                connectionPropColumns = new ArrayList<ColumnInfo>();

                int offset = 0;
                connectionPropColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "NAME", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                connectionPropColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "SHORT_DESCRIPTION", "2000", offset++, "string", false, true, null, "", "", "", false, null, false));

                // Custom
                connectionPropColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "TYPE", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                connectionPropColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "VALUES", "2000", offset++, "string", false, true, null, "", "", "", false, null, false));
                connectionPropColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "DEFAULT", "2000", offset++, "string", false, true, null, "", "", "", false, null, false));
                connectionPropColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "CATEGORY", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                connectionPropColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "REQUIRED", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new ColumnInfoList(connectionPropColumns.toArray(new ColumnInfo[connectionPropColumns.size()]));
    }


    /**
     * NAME and VALUE, the two keys that newInfoRow writes.
     */
    private ColumnInfoList getSqlInfoTable(String sCatalogName, String sSchemaName, String sTableName)
        throws QbException3
    {
        synchronized(LOCK) {
            if (sqlInfoColumns == null) {
                sqlInfoColumns = new ArrayList<ColumnInfo>();

                int offset = 0;
                sqlInfoColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "NAME", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                sqlInfoColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "VALUE", "2000", offset++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new ColumnInfoList(sqlInfoColumns.toArray(new ColumnInfo[sqlInfoColumns.size()]));
    }

    /**
     * Five columns. ID is the only entry built with true as the first boolean argument, and
     * IS_RUNNING and AFFECTED_ROWS are the only ones with false as the second.
     */
    private ColumnInfoList getQueryStatsTable(String sCatalogName, String sSchemaName, String sTableName)
            throws QbException3
    {
        synchronized(LOCK) {
            if (queryStatsColumns == null) {
                queryStatsColumns = new ArrayList<ColumnInfo>();

                int offset = 0;
                queryStatsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "ID", "255", offset++, "string", true, true, null, "", "", "", false, null, false));
                queryStatsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "SQL", "255", offset++, "string", false, true, null, "", "", "", false, null, false));
                queryStatsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "START_TIME", "255", offset++, "timestamp", false, true, null, "", "", "", false, null, false));
                queryStatsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "IS_RUNNING", "3", offset++, "boolean", false, false, null, "", "", "", false, null, false));
                queryStatsColumns.add(MetadataUtils.newColumnInfo(sCatalogName, sSchemaName, sTableName, "AFFECTED_ROWS", "255", offset++, "long", false, false, null, "", "", "", false, null, false));
            }
        }

        return new ColumnInfoList(queryStatsColumns.toArray(new ColumnInfo[queryStatsColumns.size()]));
    }

    /**
     * Filters rows on one field. LIKE converts the pattern with likeToWildcard and tests it with
     * WildcardMatcher, = compares ignoring case, and any other operator matches nothing. Rows
     * whose field is null never match. With field NAME, = "count" keeps the COUNT row, while
     * operator "<>" returns an empty list.
     */
    private static List<ParamMap> filterRowsByPattern(String sField,
                                                      String sOperator,
                                                      String sValue,
                                                      List<ParamMap> rows)
        throws QbException3
    {
        List<ParamMap> filteredRows = new ArrayList<ParamMap>();
        for (ParamMap row : rows) {
            String sRowValue = row.get(sField);
            if (sRowValue != null) {
                boolean include = false;
                if (sOperator.equalsIgnoreCase("LIKE")) {
                    include = WildcardMatcher.matches(sRowValue, StringUtils2.likeToWildcard(sValue));
                }
                else if (sOperator.equals("=")) {
                    include = sRowValue.equalsIgnoreCase(sValue);
                }

                if (include) {
                    filteredRows.add(row);
                }
            }
        }
        return filteredRows;
    }

    /**
     * Filters the cached server info only when the criteria are a BaseTask with a column reference
     * on the left and a non-null operator and right side. Any other shape, including no criteria,
     * returns the cached list itself unfiltered.
     */
    private static List<ParamMap> getRowsFromSource(SourceNode node)
            throws QbException3 {
        List<ParamMap> rows = buildServerInfo();
        if (node instanceof BaseTask) {
            BaseTask ct = (BaseTask) node;
            if (ct.getLeft() instanceof ColumnRef
                    && ct.getOperator() != null
                    && ct.getRight() != null)
            {
                try {
                    // The operator becomes its symbol text for filterRowsByPattern, and the right
                    // side is evaluated to a string with null as the fallback. Any failure is
                    // rethrown as QbException3 with the original message.
                    return filterRowsByPattern(ct.getColumnName(), BaseTask.symbol(ct.getOperator()), ct.getRight().createContext().asString((String)null), rows);
                } catch (Exception e) {
                    throw new QbException3("", EncodingException.getMessage(e));
                }
            }
        }

        return rows;
    }

    /**
     * Looks up one server-info value by name with an equality filter and returns the first match,
     * or null when nothing matches.
     */
    private static String findInfoValue(String sInfoParam)
        throws QbException3
    {
        List<ParamMap> rows = buildServerInfo();
        List<ParamMap> filteredRows = filterRowsByPattern("Name", "=", sInfoParam, rows);
        return (filteredRows.size() > 0 ? filteredRows.get(0).get("Value") : null);
    }

    /**
     * Exact comparison: delegates to infoContains with comma splitting turned off.
     */
    private static boolean infoEquals(String sInfoParam, String sExpectedValue)
            throws QbException3
    {
        return infoContains(sInfoParam, sExpectedValue, false);
    }

    /**
     * Returns false when the info value is missing. Otherwise it compares the whole value ignoring
     * case, or, with commaDelimited, splits it on commas and trims each part. For example, the
     * value "AVG, COUNT, MAX" contains "count" because " COUNT" trims to "COUNT".
     */
    private static boolean infoContains(String sInfoParam, String sExpectedValue, boolean commaDelimited)
        throws QbException3
    {
        boolean result = false;
        String sActual = findInfoValue(sInfoParam);
        if (sActual != null) {
            if (! commaDelimited) {
                result = (sActual.equalsIgnoreCase(sExpectedValue));
            }
            else {
                String[] actualKeywords = StringUtils2.split(sActual, ',');
                for (String sKeyword : actualKeywords) {
                    if (sKeyword.trim().equalsIgnoreCase(sExpectedValue)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the server capability rows once under LOCK. Later calls return the same list without
     * rereading settings, so changes to Config.settings or ProviderSettings after the first call
     * do not show up. The order of the add calls below fixes the row order.
     */
    private static List<ParamMap> buildServerInfo()
        throws QbException3
    {
        synchronized (LOCK) {
            if (serverInfoRows == null) {
                serverInfoRows = new ArrayList<ParamMap>();

                String sAggs = "";
                // AGGREGATE_FUNCTIONS is an empty string, not NO, when aggs is unsupported.
                if (supportsFeature("aggs")) {
                    sAggs = "AVG, COUNT, MAX, MIN, SUM, DISTINCT";
                }
                serverInfoRows.add(newInfoRow("AGGREGATE_FUNCTIONS", sAggs));

                serverInfoRows.add(newInfoRow("COUNT", (supportsFeature("count") ? "YES" : "NO")));

                // The identifier quotes default to square brackets when the settings hold no
                // value.
                serverInfoRows.add(newInfoRow("IDENTIFIER_QUOTE_OPEN_CHAR", Config.settings.getString(ConnectionProperty.IdentifierOpenQuote, "[")));
                serverInfoRows.add(newInfoRow("IDENTIFIER_QUOTE_CLOSE_CHAR", Config.settings.getString(ConnectionProperty.IdentifierCloseQuote, "]")));

                // Operator names are joined with ", ". A null operator array leaves
                // SUPPORTED_OPERATORS as an empty string.
                StringBuilder sbOperators = new StringBuilder();
                if (getSupportedOperatorNames() != null) {
                    for (String operator : getSupportedOperatorNames()) {
                        if (sbOperators.length() > 0) {
                            sbOperators.append(", ");
                        }
                        sbOperators.append(operator);
                    }
                }
                serverInfoRows.add(newInfoRow("SUPPORTED_OPERATORS", sbOperators.toString()));

                // GROUP_BY is NO unless groupby is supported. When it is, groupbynorelation picks
                // NO_RELATION over EQUALS_SELECT, and groupbycollate appends a suffix, so groupby
                // plus groupbycollate gives "EQUALS_SELECT, SQL_GB_COLLATE".
                String sGroupBy = "NO";
                if (supportsFeature("groupby")) {
                    String sGroupByCapability = "";
                    if (supportsFeature("groupbynorelation")) {
                        sGroupBy = "NO_RELATION";
                    }
                    else {
                        sGroupBy = "EQUALS_SELECT";
                    }

                    if (supportsFeature("groupbycollate")) {
                        sGroupBy += ", SQL_GB_COLLATE";
                    }
                }
                serverInfoRows.add(newInfoRow("GROUP_BY", sGroupBy));

                // joins is checked before joinsfull, so when both are supported the shorter LEFT,
                // RIGHT, FULL, INNER list is reported. OJ_CAPABILITIES becomes NO only when
                // neither is supported, and OUTER_JOINS uses the same test.
                String sOJCapabilities = "";
                if (supportsFeature("joins")) {
                    sOJCapabilities = "LEFT, RIGHT, FULL, INNER";
                }
                else if(supportsFeature("joinsfull")) {
                    sOJCapabilities = "NESTED, LEFT, RIGHT, INNER, NOT_ORDERED, ALL_COMPARISON_OPS";
                }
                serverInfoRows.add(newInfoRow("OJ_CAPABILITIES", (supportsFeature("joins") || supportsFeature("joinsfull") ? sOJCapabilities : "NO")));
                serverInfoRows.add(newInfoRow("OUTER_JOINS", (supportsFeature("joins") || supportsFeature("joinsfull") ? "YES" : "NO")));

                // Uses the same precedence as joins: subqueries wins over subqueriesfull, and NO
                // is reported only when neither is supported.
                String sSubqueries = "";
                if (supportsFeature("subqueries")) {
                    sSubqueries = "COMPARISON, EXISTS, IN";
                }
                else if (supportsFeature("subqueriesfull")) {
                    sSubqueries = "COMPARISON, EXISTS, IN, CORRELATED_SUBQUERIES, QUANTIFIED";
                }
                serverInfoRows.add(newInfoRow("SUBQUERIES", (supportsFeature("subqueries") || supportsFeature("subqueriesfull") ? sSubqueries : "NO")));

                // Each function list comes from its setting when that is set, and otherwise from a
                // built-in default.
                serverInfoRows.add(newInfoRow("STRING_FUNCTIONS", getStringFunctionList()));
                serverInfoRows.add(newInfoRow("NUMERIC_FUNCTIONS", getNumericFunctionList()));
                serverInfoRows.add(newInfoRow("TIMEDATE_FUNCTIONS", getTimeDateFunctionList()));
            }
        }
        return serverInfoRows;
    }

    /**
     * A non-empty setting is split on commas, each entry trimmed and upper-cased, and rejoined
     * with bare commas, so " left , concat" becomes "LEFT,CONCAT". A null or empty setting falls
     * back to the built-in list.
     */
    private static String getStringFunctionList() {
        String sFunctions = Config.settings.getValue(ConnectionProperty.StringFunctions);
        if (! StringUtils2.isNullOrEmpty(sFunctions)) {
            StringBuilder sb = new StringBuilder();
            String[] functions = StringUtils2.split(sFunctions, ',');
            for (String sFunction : functions) {
                sFunction = sFunction.trim();
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(sFunction.toUpperCase());
            }
            sFunctions = sb.toString();
        }
        else {
            sFunctions = "ASCII,CHAR,CONCAT,LEFT,LTRIM,REPLACE,RIGHT,RTRIM,SOUNDEX,SPACE,SUBSTRING";
        }
        return sFunctions;
    }

    /**
     * Uses the same normalisation as getStringFunctionList, applied to the numeric functions
     * setting and its default list.
     */
    private static String getNumericFunctionList() {
        String sFunctions = Config.settings.getValue(ConnectionProperty.NumericFunctions);
        if (! StringUtils2.isNullOrEmpty(sFunctions)) {
            StringBuilder sb = new StringBuilder();
            String[] functions = StringUtils2.split(sFunctions, ',');
            for (String sFunction : functions) {
                sFunction = sFunction.trim();
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(sFunction.toUpperCase());
            }
            sFunctions = sb.toString();
        }
        else {
            sFunctions = "ABS,ACOS,ASIN,ATAN,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,PI,POWER,RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN";
        }
        return sFunctions;
    }

    /**
     * Uses the same normalisation again, applied to the time/date setting and its four-name
     * default.
     */
    private static String getTimeDateFunctionList() {
        String sFunctions = Config.settings.getValue(ConnectionProperty.TimeDateFunctions);
        if (! StringUtils2.isNullOrEmpty(sFunctions)) {
            StringBuilder sb = new StringBuilder();
            String[] functions = StringUtils2.split(sFunctions, ',');
            for (String sFunction : functions) {
                sFunction = sFunction.trim();
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(sFunction.toUpperCase());
            }
            sFunctions = sb.toString();
        }
        else {
            sFunctions = "CURRENT_DATE,CURRENT_TIMESTAMP,MONTH,YEAR";
        }
        return sFunctions;
    }


    /**
     * Builds one sys_sqlinfo row under the NAME and VALUE keys declared by getSqlInfoTable.
     */
    private static ParamMap newInfoRow(String sName, String sValue)
        throws QbException3
    {
        ParamMap row = PropertyBagFactory.create();
        row.put("NAME", sName);
        row.put("VALUE", sValue);
        return row;
    }

    /**
     * A feature counts as supported when ProviderSettings.isReservedWord returns true for its
     * name.
     */
    private static boolean supportsFeature(String sFeatureName) {
        return ProviderSettings.isReservedWord(sFeatureName);
    }

    /**
     * The result may be null, and buildServerInfo checks for that before iterating.
     */
    private static String[] getSupportedOperatorNames() {
        return ProviderSettings.getOperators();
    }

    /**
     * Resolves the filter value for one column, taking select-list aliases into account. The first
     * alias whose name or alias equals sColName (ignoring case) decides both spellings, and the
     * underlying name is tried before the alias. For TABLE_NAME AS tn, asking for either
     * TABLE_NAME or tn looks up TABLE_NAME, then tn if that found nothing. Without a matching
     * alias, only sColName is tried.
     */
    private String getColumnValue(PagedRequestBase sq, String sColName, List<TypedParameter> parameters)
            throws Exception {
        String sColToFetch = sColName;
        String sAlternateColName = sColName;
        for (ColumnAlias alias : sq.getColumnAliases()) {
            if (sColName.equalsIgnoreCase(alias.getAlias()) || sColName.equalsIgnoreCase(alias.getName())) {
                sColToFetch = alias.getName();
                sAlternateColName = alias.getAlias();
                break;
            }
        }

        String value = resolveValue(sq, sColToFetch, parameters);
        // The second lookup is skipped when both spellings are equal ignoring case, since it would
        // only repeat the first.
        if (value == null && ! sColToFetch.equalsIgnoreCase(sAlternateColName)) {
            value = resolveValue(sq, sAlternateColName, parameters);
        }
        return value;
    }

    /**
     * Finds the criteria node for the column, and no node gives null. A parameter placeholder is
     * looked up by name in the parameter list and has to exist, or a 400 error naming it is
     * thrown. A literal is evaluated, with a NULL value returned as Java null and anything else
     * converted to a string.
     */
    private String resolveValue(PagedRequestBase sq, String sColName, List<TypedParameter> parameters)
            throws Exception {
        AbstractCopyableDigest exp = QuickBooksUtil.findNodeByName(sq.getCriteria(), sColName);
        if (exp == null) {
            return null;
        }

        if (ForeignKeyParser.isParameter(exp)) {
            TypedParameter parameter = QuickBooksUtil.findParameter(parameters, ((NamedValue) exp).getName());
            if (parameter == null) {
                throw SqlErrors.create(400, ErrorFactory2.format("Parameter {0} was not found in the parameter collection.", new Object[]{((NamedValue) exp).getName()}));
            }
            return parameter.getValueAsString();
        }
        else {
            SqlValue context = exp.createContext();
            // Returning null for an explicit NULL literal makes it count as no value, so
            // getColumnValue goes on to try the alternate name.
            if (context.getValueType() == ValueType.NULL) {
                return null;
            }
            return context.asString((String) null);
        }
    }



}
