/*
 * Runs a connection's metadata, transaction, DDL and query operations through named system scripts
 * in the data folder, and falls back to an optional parent connection when a script is absent.
 * Nearly every method first checks whether its script exists on disk or is known to the type
 * mapper. If it is, the method fills a Hashtable of inputs (often a "Verb" entry) and runs it
 * through executeSysQuery, executeStatement or executeDdl. Listing methods join the script's rows
 * with the parent's results, and single-result methods ask the parent only when no script exists.
 * The connection also writes per-table schema files, on first column lookup or on connect, guarded
 * by an instance flag and a lock shared by every instance.
 */
package SelneNor;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Script-backed connection layered over AbstractQueryExecutor; `parent`, when set, handles
 * whatever the local scripts do not provide.
 */
public class SysScriptConnection extends AbstractQueryExecutor {
    /**
     * Accepted values of the GenerateSchemaFiles setting; getColumns and connect compare against
     * the literal strings "OnUse" and "OnStart", which equal these constants.
     */
    public static final String GENERATE_NEVER = "Never";
    public static final String GENERATE_ON_USE = "OnUse";
    public static final String GENERATE_ON_START = "OnStart";
    /**
     * Re-entry guard for schema generation on this instance: while set, getColumns and connect
     * skip generation, so a nested call made during generation cannot start it again.
     */
    private boolean generatingSchema = false;
    /** Schema files are generated one at a time, whatever the connection. */
    private static final java.util.concurrent.locks.ReentrantLock generationLock = new java.util.concurrent.locks.ReentrantLock();

    public SysScriptConnection(QbSession session) {
        super(session);
    }

    @Override
    public boolean isConnected() throws Exception {
        String scriptFileName = "sys_transaction.rsd";
        // The script counts as present if the file exists in the data folder or the type mapper
        // already holds a table by that name; the same test recurs in every script-backed method
        // below.
        if (!StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFileName)) && !this.getTypeMapper().containsTable(scriptFileName)) {
            return this.parent != null ? this.parent.isConnected() : true;
        }
        Hashtable input = new Hashtable();
        input.put("Verb", "GETAUTOCOMMIT");
        List rows = this.executeSysQuery(null, null, 0, StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFileName), input, 0, CallType.CALL_TABLE_META, true);
        // Only the first row's "autocommit" value is read; a missing or unparsable value, and an
        // empty or null result, all give true.
        if (rows != null && rows.size() > 0) {
            return StringUtils2.toBoolean(((ParamMap)rows.get(0)).getString("autocommit"), true);
        }
        return true;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        String scriptFileName = "sys_transaction.rsd";
        if (!StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFileName)) && !this.getTypeMapper().containsTable(scriptFileName)) {
            if (this.parent != null) {
                this.parent.setAutoCommit(autoCommit);
            }
        } else {
            Hashtable input = new Hashtable();
            input.put("Verb", "SETAUTOCOMMIT");
            input.put("AutoCommit", autoCommit ? "true" : "false");
            this.executeSysQuery(null, null, 0, StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFileName), input, 0, CallType.CALL_TABLE_META, true);
        }
    }

    @Override
    public void begin() throws Exception {
        String scriptFileName = "sys_transaction.rsd";
        if (!StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFileName)) && !this.getTypeMapper().containsTable(scriptFileName)) {
            if (this.parent != null) {
                this.parent.begin();
            }
        } else {
            Hashtable input = new Hashtable();
            input.put("Verb", "BEGIN");
            this.executeSysQuery(null, null, 0, StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFileName), input, 0, CallType.CALL_TABLE_META, true);
        }
    }

    @Override
    public void commit() throws Exception {
        String scriptFileName = "sys_transaction.rsd";
        if (!StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFileName)) && !this.getTypeMapper().containsTable(scriptFileName)) {
            if (this.parent != null) {
                this.parent.commit();
            }
        } else {
            Hashtable input = new Hashtable();
            input.put("Verb", "COMMIT");
            this.executeSysQuery(null, null, 0, StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFileName), input, 0, CallType.CALL_TABLE_META, true);
        }
    }

    @Override
    public void rollback() throws Exception {
        String scriptFileName = "sys_transaction.rsd";
        if (!StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFileName)) && !this.getTypeMapper().containsTable(scriptFileName)) {
            if (this.parent != null) {
                this.parent.rollback();
            }
        } else {
            Hashtable input = new Hashtable();
            input.put("Verb", "ROLLBACK");
            this.executeSysQuery(null, null, 0, StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFileName), input, 0, CallType.CALL_TABLE_META, true);
        }
    }

    @Override
    public int getTimeout() throws Exception {
        if (this.parent != null) {
            return this.parent.getTimeout();
        }
        return -1;
    }

    @Override
    public void setTimeout(int level) throws Exception {
        String scriptFileName = "sys_transaction.rsd";
        if (!StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFileName)) && !this.getTypeMapper().containsTable(scriptFileName)) {
            if (this.parent != null) {
                this.parent.setIsolationLevel(level);
            }
        } else {
            Hashtable input = new Hashtable();
            input.put("Verb", "SETISOLATIONLEVEL");
            // Only the listed codes are accepted. For example, 4096 sends "READ COMMITTED", and
            // both -1 and 65536 send "REPEATABLE READ"; any other value throws before the script
            // runs.
            switch (level) {
                case -1:
                case 65536: {
                    input.put("IsolationLevel", "REPEATABLE READ");
                    break;
                }
                case 256: {
                    input.put("IsolationLevel", "READ UNCOMMITTED");
                    break;
                }
                case 4096: {
                    input.put("IsolationLevel", "READ COMMITTED");
                    break;
                }
                case 1048576: {
                    input.put("IsolationLevel", "SERIALIZABLE");
                    break;
                }
                default: {
                    throw new QbException3("ConnectionException", ErrorFactory2.format("Feature is not supported.", new Object[]{""}));
                }
            }
            this.executeSysQuery(null, null, 0, StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFileName), input, 0, CallType.CALL_TABLE_META, true);
        }
    }

    @Override
    public String[] getTableNames() throws Exception {
        ArrayList<String> names = new ArrayList<String>();
        if (this.parent != null) {
            String[] parentNames = this.parent.getTableNames();
            if (parentNames != null) {
                for (String name : parentNames) {
                    names.add(name);
                }
            }
        }
        String catalogsFile = "sys_catalogs.rsd";
        // The missing-script check comes after the parent was queried, so a connection without
        // sys_catalogs.rsd throws even when its parent already returned names.
        if (!StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), catalogsFile)) && !this.getTypeMapper().containsTable(catalogsFile)) throw ErrorFactory2.create("ConnectionException", "Invalid object name '{0}'.", new Object[]{catalogsFile});
        List<ParamMap> rows = this.executeSysQuery(null, null, 0, StringUtils2.joinPaths(this.settings.getDataFolder(), catalogsFile), null, 0, CallType.CALL_CONNECT, true);
        if (rows != null) {
            for (ParamMap row : rows) {
                names.add(row.getString("BaseCatalogName"));
            }
        }
        return names.toArray(new String[names.size()]);
    }

    @Override
    public NamedParameters[] getSchemas(String catalog) throws Exception {
        ArrayList<NamedParameters> list = new ArrayList<NamedParameters>();
        if (this.parent != null) {
            NamedParameters[] parentResults = this.parent.getSchemas(catalog);
            if (parentResults != null) {
                for (NamedParameters name : parentResults) {
                    list.add(name);
                }
            }
        }
        String schemasFile = "sys_schemas.rsd";
        // Throws when the schemas script is absent, regardless of the parent's results.
        if (!StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), schemasFile)) && !this.getTypeMapper().containsTable(schemasFile)) throw ErrorFactory2.create("ConnectionException", "Invalid object name '{0}'.", new Object[]{schemasFile});
        String filePath = StringUtils2.joinPaths(this.settings.getDataFolder(), schemasFile);
        Hashtable<String, String> input = new Hashtable<String, String>();
        // A null catalog sends no CatalogName input, leaving the script to decide which catalogs
        // to return.
        if (catalog != null) {
            input.put("CatalogName", catalog);
        }
        List<ParamMap> rows = this.executeSysQuery(null, null, 0, filePath, input, 0, CallType.CALL_CONNECT, true);
        if (rows != null) {
            for (ParamMap row : rows) {
                Hashtable<String, Object> props = SysScriptConnection.getRowProperties(row);
                list.add(new NamedParameters(row.getString("BaseCatalogName"), row.getString("BaseSchemaName"), props));
            }
        }
        return list.toArray(new NamedParameters[list.size()]);
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema) throws Exception {
        TableInfo[] tables = this.fetchTables(catalog, schema, ObjectType.ST_TABLE);
        if (tables != null) {
            return tables;
        }
        if (this.parent != null) {
            return this.parent.getTables(catalog, schema);
        }
        return new TableInfo[0];
    }

    @Override
    public TableInfo[] getViews(String catalog, String schema) throws Exception {
        TableInfo[] views = this.fetchTables(catalog, schema, ObjectType.ST_VIEW);
        if (views != null) {
            return views;
        }
        if (this.parent != null) {
            return this.parent.getViews(catalog, schema);
        }
        return new TableInfo[0];
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
        ColumnInfo[] cols = this.fetchColumns(catalog, schema, table);
        if (null == cols && this.parent != null) {
            cols = this.parent.getColumns(catalog, schema, table);
        }
        // The flag is cleared in finally so that a failure during generation does not leave
        // generation disabled for later calls.
        if (!this.generatingSchema) {
            try {
                this.generatingSchema = true;
                String genSchema = this.settings.getSetting("GenerateSchemaFiles");
                if (StringUtils2.isEqual("OnUse", genSchema)) {
                    this.createSchemaFile(catalog, schema, table);
                }
            }
            finally {
                this.generatingSchema = false;
            }
        }
        if (cols != null) {
            return cols;
        }
        return new ColumnInfo[0];
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalogName, String schemaName) throws Exception {
        ArrayList<ProcedureInfo> procs = new ArrayList<ProcedureInfo>();
        String sysScriptFile = "sys_sps.rsd";
        if (StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), sysScriptFile)) || this.getTypeMapper().containsTable(sysScriptFile)) {
            String filePath = StringUtils2.joinPaths(this.settings.getDataFolder(), sysScriptFile);
            Object queryText = null;
            Hashtable<String, String> input = new Hashtable<String, String>();
            if (catalogName != null) {
                input.put("CatalogName", catalogName);
            }
            if (schemaName != null) {
                input.put("SchemaName", schemaName);
            }
            List<ParamMap> rows = this.executeSysQuery(null, null, 0, filePath, input, 0, CallType.CALL_TABLE_META, true);
            for (ParamMap row : rows) {
                String catalog = row.getString("BaseCatalogName");
                String schema = row.getString("BaseSchemaName");
                String name = row.getString("ProcedureName");
                String type = row.getString("ProcedureType");
                // An empty or missing ProcedureType is reported as "PROCEDURE".
                if (StringUtils2.isNullOrEmpty(type)) {
                    type = "PROCEDURE";
                }
                String remarks = row.getString("Description");
                // The filter is case-insensitive, and a null on either side passes. For example,
                // catalogName "Main" keeps rows whose catalog is "MAIN" or null.
                boolean catalogCheck = catalogName == null || catalog == null || catalogName.equalsIgnoreCase(catalog);
                boolean schemaCheck = schemaName == null || schema == null || schemaName.equalsIgnoreCase(schema);
                if (!catalogCheck || !schemaCheck) continue;
                // The defaulting happens after the filter, so a row with a null catalog passes any
                // requested catalog and is then reported under the default one.
                catalog = this.catalogOrDefault(catalog);
                schema = this.schemaOrDefault(schema);
                procs.add(new ProcedureInfo(catalog, schema, name, type, remarks, null));
            }
        }
        if (this.parent != null) {
            ProcedureInfo[] parentProcs = this.parent.getProcedures(catalogName, schemaName);
            if (parentProcs != null) {
                for (ProcedureInfo proc : parentProcs) {
                    procs.add(proc);
                }
            }
        }
        return procs.toArray(new ProcedureInfo[procs.size()]);
    }

    @Override
    public ForeignKeyInfo[] getProcedureParameters(String catalogName, String schemaName, String procName) throws Exception {
        String sysSpsFile = "sys_sps.rsd";
        if (!StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), sysSpsFile)) && !this.getTypeMapper().containsTable(sysSpsFile)) {
            if (this.parent != null) {
                return this.parent.getProcedureColumns(catalogName, schemaName, procName);
            }
            return new ForeignKeyInfo[0];
        }
        Hashtable<String, String> input = new Hashtable<String, String>();
        // Sets a description on the shared ScriptContext before the script runs; this value is
        // never reset here.
        ScriptContext.getInstance().setValue("description", "Stored procedure listing from sys script.");
        String filePath = StringUtils2.joinPaths(this.settings.getDataFolder(), sysSpsFile);
        input.put("ProcedureName", procName);
        if (catalogName != null) {
            input.put("CatalogName", catalogName);
        }
        if (schemaName != null) {
            input.put("SchemaName", schemaName);
        }
        List<ParamMap> rows = this.executeSysQuery(null, null, 0, filePath, input, 0, CallType.CALL_TABLE_META, true);
        int position = 0;
        ArrayList procColumns = new ArrayList();
        for (ParamMap param : rows) {
            String catalog = param.getString("BaseCatalogName");
            String schema = param.getString("BaseSchemaName");
            String name = param.getString("ProcedureName");
            // Rows without a ProcedureName are skipped and do not consume a position, so the kept
            // parameters are numbered 0, 1, 2… in row order.
            if (StringUtils2.isNullOrEmpty(name)) continue;
            String colName = param.getString("ParameterName");
            String type = param.getString("Direction");
            String typeName = param.getString("SystemDataType");
            String size = param.getString("ColumnSize");
            // A missing ColumnSize is reported as 2000.
            if (StringUtils2.isNullOrEmpty(size)) {
                size = "2000";
            }
            String scale = param.getString("NumericScale");
            String remarks = param.getString("Description");
            procColumns.add(MetadataUtils.newProcedureParamInfo(this.catalogOrDefault(catalog), this.schemaOrDefault(schema), name, colName, type, typeName, size, scale, remarks, position++, null));
        }
        return (ForeignKeyInfo[]) procColumns.toArray(new ForeignKeyInfo[procColumns.size()]);
    }

    @Override
    public ResultCursor executeQuery(PreparedQuery pquery, List<TypedParameter> params, int result_limit) throws Exception {
        Object query = null;
        Query q = pquery.getQuery();
        // Parameters are bound into the query text only when the raw flag is not set in
        // result_limit; a raw query reaches the script with its parameters unbound.
        if (!BehaviorFlags.isRaw(result_limit)) {
            QuickBooksUtil.bindParameters(q, params, Config.values.getValues(ConnectionProperty.PreferredDateFormats, new String[0]));
        }
        ResultCursor cursor = null;
        if (q.getCreateTable() != null) {
            cursor = this.createTable(pquery);
        } else if (q.getDropTable() != null) {
            cursor = this.dropTable(pquery);
        } else if (q.getAlterTable() != null) {
            cursor = this.alterTable(pquery);
        } else {
            int mode = pquery.getMode();
            // Paging state is reset before each non-DDL statement, so a cursor cannot continue
            // paging left over from an earlier query.
            this.resetPagingState();
            String tableName = getQueryName(q, mode);
            // A table name marked as the deleted-rows form is stripped back to its base name, so
            // the script receives the plain table name.
            boolean isDeleted = MetadataUtils.isDeletedTable(tableName);
            if (isDeleted) {
                tableName = MetadataUtils.stripTableSuffix(tableName);
            }
            String scriptFileName = null;
            // Mode 1 with no call name is treated as a plain data read and uses sys_data.rsd;
            // every other mode, and any call, uses sys_call.rsd.
            boolean isStatic = mode == 1 && q.getCallName() == null;
            scriptFileName = isStatic ? StringUtils2.joinPaths(this.settings.getDataFolder(), "sys_data.rsd") : StringUtils2.joinPaths(this.settings.getDataFolder(), "sys_call.rsd");
            Hashtable input = new ParamBuilder(this.settings).buildParams(q, mode, params);
            // "Table" is set after the builder's output, so it overrides any "Table" entry that
            // buildParams produced.
            input.put("Table", tableName);
            cursor = super.executeStatement(pquery, params, result_limit, scriptFileName, input);
        }
        if (cursor == null && this.parent != null) {
            cursor = this.parent.executeQuery(pquery, params, result_limit);
        }
        return cursor;
    }

    @Override
    public void testConnection() throws Exception {
        if (this.parent != null) {
            this.parent.testConnection();
        }
        String connectFileName = "sys_connect.rsd";
        if (!StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), connectFileName)) && !this.getTypeMapper().containsTable(connectFileName)) throw ErrorFactory2.create("600", "This provider does not support testing connections.", new Object[0]);
        this.executeSysQuery(null, null, 0, StringUtils2.joinPaths(this.settings.getDataFolder(), connectFileName), null, 0, CallType.CALL_CONNECT, true);
    }

    @Override
    public void connect() throws Exception {
        if (this.parent != null) {
            this.parent.connect();
        }
        if (Config.values.isEnabled(ConnectionProperty.UseConnectionPooling)) {
            String connectFileName = "sys_connect.rsd";
            if (StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), connectFileName)) || this.getTypeMapper().containsTable(connectFileName)) {
                this.executeSysQuery(null, null, 0, StringUtils2.joinPaths(this.settings.getDataFolder(), connectFileName), null, 0, CallType.CALL_CONNECT, true);
            }
        }
        // Shares the generatingSchema guard with getColumns, so column lookups made while
        // generating do not start another generation pass.
        if (!this.generatingSchema) {
            try {
                this.generatingSchema = true;
                String genSchema = this.settings.getSetting("GenerateSchemaFiles");
                if (StringUtils2.isEqual("OnStart", genSchema)) {
                    this.generateSchemaFiles(null, null);
                }
            }
            finally {
                this.generatingSchema = false;
            }
        }
    }

    @Override
    public void disconnect() throws Exception {
        if (this.parent != null) {
            this.parent.disconnect();
        }
        try {
            String disconnectFileName = "sys_disconnect.rsd";
            if (StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), disconnectFileName)) || this.getTypeMapper().containsTable(disconnectFileName)) {
                this.executeSysQuery(null, null, 0, StringUtils2.joinPaths(this.settings.getDataFolder(), disconnectFileName), new Hashtable(), 0, CallType.CALL_DISCONNECT, true);
            }
        }
        catch (Exception ex) {
            this.settings.log(EncodingException.stackTrace(ex), 0);
        }
    }

    /**
     * Converts sys_tablecolumns rows into ColumnInfo in row order. Hidden columns are dropped
     * unless shouldReturnHiddenColumns is set, and positions count only the columns that are kept.
     */
    ColumnInfo[] buildColumns(String tableName, List<ParamMap> columns, boolean shouldReturnHiddenColumns) throws QbException3 {
        ArrayList metadata = new ArrayList();
        int position = 0;
        boolean multipleSchemas = Config.values.isEnabled(ConnectionProperty.SupportsMultipleSchemas);
        boolean normalizeSchema = this.settings.getSetting("Normalizeschema", false);
        for (int index = 0; index < columns.size(); index++) {
            ParamMap row = columns.get(index);
            String type = row.getString("SystemDataType");
            // The type is normalised before size and scale are used, because the precision and
            // scale rules below depend on it.
            type = applyIgnoreTypes(type);
            // Scale is taken from the first non-null of DECIMAL_DIGITS, NumericScale and scale, in
            // that order.
            String scale = row.getString("DECIMAL_DIGITS");
            if (scale == null) {
                scale = row.getString("NumericScale");
            }
            if (scale == null) {
                scale = row.getString("scale");
            }
            String size = row.getString("ColumnSize");
            size = applyMaxPrecision(size, type);
            String typeName = applyScaleLimit(size, scale, type);
            String nullable = row.getString("IsNullable");
            // Nullability falls back from IsNullable to IS_NULLABLE; it may remain null and is
            // passed on as a string.
            nullable = nullable == null ? row.getString("IS_NULLABLE") : nullable;
            String table = tableName;
            // The row's TableName is read only when multiple schemas are enabled; an empty or
            // missing value keeps the requested name.
            table = multipleSchemas && StringUtils2.isNullOrEmpty(table = row.getString("TableName")) ? tableName : table;
            String remarks = row.getString("IS_OWNED_BY_DB");
            boolean isHidden = StringUtils2.toBoolean(row.getString("IsHidden"), false);
            // With Normalizeschema on, a visible column whose Normalized value parses false is
            // hidden. An empty Normalized value leaves it visible, and a non-empty value that does
            // not parse also leaves it visible because the default is true.
            if (!isHidden && normalizeSchema) {
                String normalized = row.getString("Normalized");
                if (!StringUtils2.isNullOrEmpty(normalized)) {
                    isHidden = !StringUtils2.toBoolean(normalized, true);
                }
            }
            if (shouldReturnHiddenColumns || !isHidden) {
                String name = row.getString("ColumnName");
                if (this.settings.isUpperCaseNames()) {
                    name = name != null ? name.toUpperCase() : name;
                    table = table != null ? table.toUpperCase() : table;
                }
                String catalog = this.settings.getDefaultCatalog();
                String schema = this.settings.getDefaultSchema();
                // Per-row catalog and schema override the settings defaults only when multiple
                // schemas are supported; otherwise every column gets the defaults.
                if (multipleSchemas) {
                    catalog = row.getString("BaseCatalogName") != null ? row.getString("BaseCatalogName") : catalog;
                    schema = row.getString("BaseSchemaName") != null ? row.getString("BaseSchemaName") : schema;
                }
                // a row's own table name replaces the requested one and carries over to later rows
                tableName = row.getString("TableName") != null ? row.getString("TableName") : tableName;
                name = row.getString("ColumnName") != null ? row.getString("ColumnName") : name;
                boolean isKey = StringUtils2.toBoolean(row.getString("IsKey"), false);
                boolean isReadOnly = StringUtils2.toBoolean(row.getString("IsReadOnly"), false);
                boolean isGenerated = StringUtils2.toBoolean(row.getString("IsDBGenerated"), false);
                boolean isAutoIncrement = StringUtils2.toBoolean(row.getString("IsAutoIncrement"), false);
                String remarks1 = row.getString("Description");
                String properties = row.getString("PROPERTIES");
                String references = row.getString("REFERENCES");
                // All non-null values of the row are attached as extra properties alongside the
                // named fields.
                Hashtable<String, Object> props = SysScriptConnection.getRowProperties(row);
                metadata.add(MetadataUtils.newColumnInfo(catalog, schema, tableName, name, size, position++, type, isKey, isReadOnly, nullable, remarks1, properties, typeName, isGenerated, remarks, isHidden, isAutoIncrement, references, props));
            }
        }
        return (ColumnInfo[]) metadata.toArray(new ColumnInfo[metadata.size()]);
    }

    /**
     * Returns null only when sys_tablecolumns.rsd is absent, which lets getColumns fall back to
     * the parent. With the script present it always returns an array, possibly empty.
     */
    private ColumnInfo[] fetchColumns(String catalog, String schema, String table) throws Exception {
        List columns = new ArrayList();
        String scriptFileName = "sys_tablecolumns.rsd";
        if (StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFileName)) || this.getTypeMapper().containsTable(scriptFileName)) {
            String filePath = StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFileName);
            Hashtable input = new Hashtable();
            input.put("TableName", table);
            if (catalog != null) {
                input.put("CatalogName", catalog);
            }
            if (schema != null) {
                input.put("SchemaName", schema);
            }
            // In offline mode the script is not run, and the empty list yields an empty array
            // rather than the parent's columns.
            if (columns.size() == 0 && !this.settings.getSetting("offline", false)) {
                columns = this.executeSysQuery(null, null, 0, filePath, input, 0, CallType.CALL_TABLE_META, true);
            }
            return this.buildColumns(table, columns, true);
        }
        return null;
    }

    /**
     * Lists tables, or views when the type is ST_VIEW, from sys_tables or sys_views. Returns null
     * only when that script is absent, which is the signal getTables and getViews use to ask the
     * parent.
     */
    private TableInfo[] fetchTables(String catalog, String schema, ObjectType type) throws Exception {
        String tablesFileName = "sys_tables.rsd";
        if (type == ObjectType.ST_VIEW) {
            tablesFileName = "sys_views.rsd";
        }
        if (StringUtils2.fileExists(StringUtils2.joinPaths(this.settings.getDataFolder(), tablesFileName)) || this.getTypeMapper().containsTable(tablesFileName)) {
            String filePath = StringUtils2.joinPaths(this.settings.getDataFolder(), tablesFileName);
            Hashtable<String, String> input = new Hashtable<String, String>();
            if (catalog != null) {
                input.put("CatalogName", catalog);
            }
            if (schema != null) {
                input.put("SchemaName", schema);
            }
            List<ParamMap> tableInfo = null;
            ArrayList<TableInfo> tables = new ArrayList<TableInfo>();
            if (tableInfo == null || tableInfo.size() < 1) {
                tableInfo = this.executeSysQuery(null, null, 0, filePath, input, 0, CallType.CALL_TABLE_META, true);
            }
            for (ParamMap table : tableInfo) {
                String catalogName = table.getString("BaseCatalogName");
                String schemaName = table.getString("BaseSchemaName");
                String tableName = table.getString("TableName");
                String remarks = table.getString("Description");
                boolean isHidden = StringUtils2.toBoolean(table.getString("IsHidden"), false);
                // Same filter rule as getProcedures: case-insensitive, with a null on either side
                // passing; catalog and schema defaults are applied only after the filter.
                boolean catalogCheck = catalog == null || catalogName == null || catalog.equalsIgnoreCase(catalogName);
                boolean schemaCheck = schema == null || schemaName == null || schema.equalsIgnoreCase(schemaName);
                if (!catalogCheck || !schemaCheck) continue;
                Hashtable<String, Object> props = SysScriptConnection.getRowProperties(table);
                tables.add(new TableInfo(this.catalogOrDefault(catalogName), this.schemaOrDefault(schemaName), tableName, "TABLE", null, remarks, isHidden, props));
            }
            return tables.toArray(new TableInfo[tables.size()]);
        }
        return null;
    }

    /**
     * Runs CREATE TABLE through sys_tables.rsd, passing the table name, the query text and the
     * per-column arrays. Returns null when the script is missing, so executeQuery hands the
     * statement to the parent.
     */
    private AbstractResultSet createTable(PreparedQuery pquery) throws Exception {
        Query query = pquery.getQuery();
        String scriptFile = "sys_tables.rsd";
        String scriptFilePath = StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFile);
        if (!new File(scriptFilePath).exists() && !this.getTypeMapper().containsTable(scriptFile)) {
            return null;
        }
        CreateTableRequest create = query.getCreateTable();
        Hashtable<String, String> input = new Hashtable<String, String>();
        input.put("table", create.getTableName());
        input.put("query", query.getQueryText());
        SysScriptConnection.putColumnArrays(input, create.getColumns(), false);
        // Without the SupportDDL property, the script's own info:methods must include "post". The
        // table must also have no existing row count, so that "GET,POST" on a new table proceeds
        // while an existing table throws or, with IF NOT EXISTS, returns 0.
        if (!Config.values.isEnabled(ConnectionProperty.SupportDDL)) {
            List rows = this.getTableInfo(scriptFile, true);
            // Only the first info row is read; an empty info list fails here with an index error.
            ParamMap row = (ParamMap)rows.get(0);
            String methods = row.getString("info:methods");
            if (methods == null || !methods.toLowerCase().contains("post")) {
                throw ErrorFactory2.create("ExecuteException", "The query cannot be executed: [CREATE TABLE] is not supported.", new Object[0]);
            }
            if (this.settings.getRowCount(null, null, create.getTableName()).getCount() > 0) {
                if (create.isIfNotExists()) {
                    return new IntegerResult(0);
                }
                throw ErrorFactory2.create("ExecuteException", "The table [{0}] already exists.", new Object[]{create.getTableName()});
            }
        }
        // The query is rewrapped with mode 1 and handed to executeDdl with its own action code,
        // separate from the codes used by drop and alter.
        this.executeDdl(new PreparedQuery(query, 1), null, 0, scriptFile, input, 1, CallType.CALL_TABLE_DATA);
        return new IntegerResult(0);
    }

    /**
     * Runs DROP TABLE through sys_tables.rsd; without the script it returns null so the parent
     * handles it.
     */
    private AbstractResultSet dropTable(PreparedQuery pquery) throws Exception {
        Query query = pquery.getQuery();
        String scriptFile = "sys_tables.rsd";
        String scriptFilePath = StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFile);
        if (!new File(scriptFilePath).exists() && !this.getTypeMapper().containsTable(scriptFile)) {
            return null;
        }
        CreateTableStatement drop = query.getDropTable();
        Hashtable<String, String> input = new Hashtable<String, String>();
        input.put("table", drop.getTableName());
        input.put("query", query.getQueryText());
        // Without SupportDDL, info:methods must contain "delete" and the table must have a
        // positive row count. A missing table returns 0 when the statement's ifNotExists flag is
        // set, and throws otherwise.
        if (!Config.values.isEnabled(ConnectionProperty.SupportDDL)) {
            List rows = this.getTableInfo(scriptFile, true);
            ParamMap row = (ParamMap)rows.get(0);
            String methods = row.getString("info:methods");
            if (methods == null || !methods.toLowerCase().contains("delete")) {
                throw ErrorFactory2.create("ExecuteException", "The query cannot be executed: [DROP TABLE] is not supported.", new Object[0]);
            }
            TableReference ref = drop.getTableReference();
            if (this.settings.getRowCount(ref.getCatalogName(), ref.getSchemaName(), ref.getTableName()).getCount() <= 0) {
                if (drop.isIfNotExists()) {
                    return new IntegerResult(0);
                }
                throw ErrorFactory2.create("ExecuteException", "The table [{0}] does not exist.", new Object[]{drop.getTableName()});
            }
        }
        this.executeDdl(new PreparedQuery(query, 1), null, 0, scriptFile, input, 3, CallType.CALL_TABLE_DATA);
        return new IntegerResult(0);
    }

    /**
     * Runs ALTER TABLE through sys_tables.rsd and reports the action as the "alteroption" input;
     * without the script it returns null so the parent handles it.
     */
    private AbstractResultSet alterTable(PreparedQuery pquery) throws Exception {
        Query query = pquery.getQuery();
        String scriptFile = "sys_tables.rsd";
        String scriptFilePath = StringUtils2.joinPaths(this.settings.getDataFolder(), scriptFile);
        if (!new File(scriptFilePath).exists() && !this.getTypeMapper().containsTable(scriptFile)) {
            return null;
        }
        AlterTableStatement alter = query.getAlterTable();
        Hashtable<String, String> input = new Hashtable<String, String>();
        input.put("table", alter.getTableName());
        input.put("query", query.getQueryText());
        // Only the three listed actions set alteroption; any other action sends no alteroption
        // entry.
        switch (alter.getAction()) {
            case ADD_COLUMN: {
                input.put("alteroption", "ADD COLUMN");
                break;
            }
            case ALTER_COLUMN: {
                input.put("alteroption", "ALTER COLUMN");
                break;
            }
            case DROP_COLUMN: {
                input.put("alteroption", "DROP COLUMN");
            }
        }
        // For DROP COLUMN, column types are not resolved, so rsbdatatype holds nulls and a column
        // without a type cannot fail there.
        SysScriptConnection.putColumnArrays(input, alter.getColumns(), alter.getAction() == AlterAction.DROP_COLUMN);
        // Without SupportDDL, info:methods must contain "merge" and the table must already have
        // rows counted. A missing table returns 0 only with IF EXISTS.
        if (!Config.values.isEnabled(ConnectionProperty.SupportDDL)) {
            List rows = this.getTableInfo(scriptFile, true);
            ParamMap row = (ParamMap)rows.get(0);
            String methods = row.getString("info:methods");
            if (methods == null || !methods.toLowerCase().contains("merge")) {
                throw ErrorFactory2.create("ExecuteException", "The query cannot be executed: [ALTER TABLE] is not supported.", new Object[0]);
            }
            TableReference ref = alter.getTableRef();
            if (this.settings.getRowCount(ref.getCatalogName(), ref.getSchemaName(), ref.getTableName()).getCount() <= 0) {
                if (alter.isIfExists()) {
                    return new IntegerResult(0);
                }
                throw ErrorFactory2.create("ExecuteException", "The table [{0}] does not exist.", new Object[]{alter.getTableName()});
            }
        }
        this.executeDdl(new PreparedQuery(query, 1), null, 0, scriptFile, input, 2, CallType.CALL_TABLE_DATA);
        return new IntegerResult(0);
    }

    /**
     * Adds nine parallel lists under lowercase keys, where index i in every list belongs to the
     * i-th column. For example, two columns give two-element lists throughout. A null column list
     * adds no keys at all.
     */
    private static void putColumnArrays(Hashtable input, CloneableList<ColumnSpec> cols, boolean ignoreTypes) throws QbException3 {
        if (cols != null) {
            ArrayList<String> columnNames = new ArrayList<String>();
            ArrayList<String> dataTypes = new ArrayList<String>();
            ArrayList<String> rsbTypes = new ArrayList<String>();
            ArrayList<String> isKeyArr = new ArrayList<String>();
            ArrayList<String> columnSizeArr = new ArrayList<String>();
            ArrayList<String> scaleArr = new ArrayList<String>();
            ArrayList<String> isNullableArr = new ArrayList<String>();
            ArrayList<String> columnDefaultArr = new ArrayList<String>();
            ArrayList<String> autoIncrementArr = new ArrayList<String>();
            for (ColumnSpec column : cols) {
                columnNames.add(column.name);
                dataTypes.add(column.dataType);
                String rsbType = null;
                // Any failure resolving a column's type is rethrown as QbException3 carrying the
                // stack trace text, which aborts the whole statement.
                if (!ignoreTypes) {
                    try {
                        rsbType = column.getSystemDataType();
                    }
                    catch (Exception ex) {
                        throw new QbException3("", EncodingException.stackTrace(ex));
                    }
                }
                rsbTypes.add(rsbType);
                // Flags are stored as the strings "true" and "false" so every list holds strings.
                isKeyArr.add(column.isKey ? "true" : "false");
                columnSizeArr.add(column.size);
                scaleArr.add(column.scale);
                isNullableArr.add(column.nullable ? "true" : "false");
                columnDefaultArr.add(column.defaultValue);
                autoIncrementArr.add(column.autoIncrement);
            }
            input.put("columnname", columnNames);
            input.put("datatype", dataTypes);
            input.put("rsbdatatype", rsbTypes);
            input.put("iskey", isKeyArr);
            input.put("columnsize", columnSizeArr);
            input.put("scale", scaleArr);
            input.put("isnullable", isNullableArr);
            input.put("columndefault", columnDefaultArr);
            input.put("autoincrement", autoIncrementArr);
        }
    }

    /**
     * Copies the first value of each key into a Hashtable. Null values are skipped because
     * Hashtable rejects null values with a NullPointerException.
     */
    private static Hashtable getRowProperties(ParamMap row) throws QbException3 {
        Hashtable<String, Object> props = new Hashtable<String, Object>();
        String[] keys = row.getKeys();
        int n = 0;
        while (n < keys.length) {
            String key = keys[n];
            if (row.getValue(key, 0) != null) {
                props.put(key, row.getValue(key, 0));
            }
            ++n;
        }
        return props;
    }

    /**
     * Maps a script's method list to an object type. Null or empty gives ST_VIEW, and a single
     * method must be GET, otherwise it throws. A list with commas must contain GET: GET alone
     * after splitting gives ST_VIEW, while "GET,POST" gives ST_TABLE.
     */
    private static ObjectType runRawQuery(String methods) throws QbException3 {
        Vector<String> methodList = new Vector<String>();
        // The empty-string test compares references, so only a literal-identical empty string
        // matches it.
        if (methods == null || methods == "") {
            return ObjectType.ST_VIEW;
        }
        if (!methods.contains(",")) {
            if (methods.equalsIgnoreCase("GET")) {
                return ObjectType.ST_VIEW;
            }
            throw ErrorFactory2.create("ConnectionException", "Invalid method {0} found in the script.", new Object[]{methods});
        }
        String[] methodArray = StringUtils2.splitString(methods, true, ", ");
        for (String tok : methodArray) {
            methodList.add(tok.toUpperCase());
        }
        // Tokens are uppercased before the check, so "get,post" is accepted like "GET,POST".
        if (methodList.contains("GET")) {
            if (methodList.size() > 1) {
                return ObjectType.ST_TABLE;
            }
            return ObjectType.ST_VIEW;
        }
        throw ErrorFactory2.create("ConnectionException", "Invalid method {0} found in the script.", new Object[]{methods});
    }

    /**
     * Returns the text from the last '.' (char code 46) to the end, dot included. For example,
     * "a.b.RSD" gives ".RSD", a name without a dot gives "", and null gives null.
     */
    private static String getExtension(String str) {
        if (str == null) {
            return null;
        }
        int dot = str.lastIndexOf(46);
        if (dot == -1) {
            return "";
        }
        return str.substring(dot, str.length());
    }

    /**
     * Lowercased form of getExtension, so ".RSD" becomes ".rsd"; null stays null.
     */
    private static String getLowerExtension(String str) {
        Object queryText = null;
        String ext = SysScriptConnection.getExtension(str);
        return ext != null ? ext.toLowerCase() : ext;
    }

    /**
     * Writes tableName.rsd into the data folder by running the CreateSchema.rsb script with
     * TableName and FileName inputs. It returns early when the table's columns already come from
     * script info.
     */
    private void createSchemaFile(String catalog, String schema, String tableName) throws QbException3 {
        String generateSchemaScript = "CreateSchema";
        String fileName = tableName + "." + "rsd";
        try {
            if (MetadataUtils.resolveColumnSource(this.settings.getDataFolder(), this.getTypeMapper(), tableName) == SourceType.FROM_SCRIPTINFO) {
                return;
            }
        }
        catch (Exception e) {
            // if the source cannot be resolved, the schema file is generated anyway
        }
        // Input keys are exactly TableName and FileName. The catalog and schema arguments are not
        // passed to the script.
        Hashtable<String, String> input = new Hashtable<String, String>();
        String tableKey = "TableName";
        String fileKey = "FileName";
        input.put(tableKey, tableName);
        input.put(fileKey, StringUtils2.joinPaths(this.settings.getDataFolder(), fileName));
        try {
            // The lock is static, so schema files are written one at a time across all
            // connections. Generation errors are logged rather than thrown, so column lookup and
            // connect still succeed.
            generationLock.lock();
            this.executeDdl(null, null, 0, generateSchemaScript + "." + "rsb", input, 1, CallType.CALL_TABLE_DATA);
        }
        catch (Exception e) {
            this.settings.log(StringUtils2.getStackTrace(e), 0);
        }
        finally {
            generationLock.unlock();
        }
    }

    /**
     * Generates a schema file for each entry that the settings report with table type exactly
     * "TABLE". If the table list cannot be fetched, the error is logged and nothing is generated.
     */
    private void generateSchemaFiles(String catalog, String schema) throws QbException3 {
        TableInfo[] tableInfoArray = null;
        try {
            tableInfoArray = this.settings.getTables(catalog, schema);
        }
        catch (Exception e) {
            this.settings.log(StringUtils2.getStackTrace(e), 0);
        }
        if (tableInfoArray != null) {
            int i = 0;
            while (i < tableInfoArray.length) {
                TableInfo table = tableInfoArray[i];
                // Entries of any other type, such as views, are skipped.
                if (StringUtils2.isEqual("TABLE", table.getTableType())) {
                    this.createSchemaFile(catalog, schema, table.getTableName());
                }
                ++i;
            }
        }
    }
}
