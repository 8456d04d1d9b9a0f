/*
 * Implementations supply the abstract methods. Every default method forwards to exactly one of
 * them with the same arguments, so overriding an abstract method also changes all of its other
 * names. Several names forward to methods whose names differ from theirs. getPrimaryKeys and
 * lookupRecords reach getTables, and getIndexes reaches getViews. The isolation, limit and
 * fetch-size setters reach setTimeout, and openTransaction and reset reach testConnection.
 */
package SelneNor;

import java.util.List;

/**
 * A session of the provider's query engine: one link of a chain of sessions (each may wrap a
 * parent it hands on to, openSession), answering the metadata queries and running the
 * statements of a BaseConnection.
 * <p>
 * The first group of methods is what an implementation provides; the others are the names the
 * callers use for the same operations and hand on to the first group.
 */
public interface QbSession extends QueryResult {

    /**
     * The object returned here is also what getDbOption returns.
     */
    public ConnectorCapabilities getCapabilities();

    /** Sets the connection the session works for. */
    public void setListener(ConnectionOwner owner);

    /** Whether changes are committed as they are made (auto-commit). */
    public boolean isConnected() throws Exception;

    /**
     * setAutoFlush and setLogging also reach this method, passing the flag unchanged.
     */
    public void setAutoCommit(boolean autoCommit) throws Exception;

    /**
     * begin, commit and rollback are also reached as beginTransaction, commitTransaction and
     * rollbackTransaction.
     */
    public void begin() throws Exception;

    public void commit() throws Exception;

    public void rollback() throws Exception;

    /** The transaction isolation level. */
    public int getTimeout() throws Exception;

    /**
     * The int passed here is the same one given to setIsolationLevel, setIsolation, setLimit and
     * setFetchSize.
     */
    public void setTimeout(int isolationLevel) throws Exception;

    /** The names of the catalogs. */
    public String[] getTableNames() throws Exception;

    /** The schemas of a catalog (catalog name as namespace, schema name as local name). */
    public NamedParameters[] getSchemas(String catalog) throws Exception;

    /**
     * getPrimaryKeys and lookupRecords return this same array for a catalog and schema.
     */
    public TableInfo[] getTables(String catalog, String schema) throws Exception;

    /**
     * getIndexes and findRecords return the views from this method.
     */
    public TableInfo[] getViews(String catalog, String schema) throws Exception;

    /**
     * selectAllRows and queryItems forward here with the same catalog, schema and table.
     */
    public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

    /**
     * listRelations returns the procedures from this method.
     */
    public ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception;

    /**
     * getForeignKeys, getProcedureColumns and lookupLinks all return what this method returns.
     */
    public ForeignKeyInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception;

    /** Prepares a query; null when the session does not prepare queries. */
    public ResultCursor executeQuery(PreparedQuery query) throws Exception;

    /** Runs a query with its parameters; behavior is the row limit and flags (BehaviorFlags). */
    public ResultCursor executeQuery(PreparedQuery query, List<TypedParameter> parameters, int behavior) throws Exception;

    /** Tries the connection to the source at once. */
    public void testConnection() throws Exception;

    /**
     * open forwards to connect, and both close and closeAll forward to disconnect.
     */
    public void connect() throws Exception;

    public void disconnect() throws Exception;

    /** The session this one wraps, null when none. */
    public QbSession openSession() throws Exception;

    // ---------------------------------------------------------------- other names

    public default ConnectorCapabilities getDbOption() {
        return getCapabilities();
    }

    /**
     * getAutoCommit is the reading counterpart of setAutoCommit and is answered by isConnected.
     */
    public default boolean getAutoCommit() throws Exception {
        return isConnected();
    }

    public default void setAutoFlush(boolean autoCommit) throws Exception {
        setAutoCommit(autoCommit);
    }

    public default void setLogging(boolean autoCommit) throws Exception {
        setAutoCommit(autoCommit);
    }

    public default void beginTransaction() throws Exception {
        begin();
    }

    public default void commitTransaction() throws Exception {
        commit();
    }

    public default void rollbackTransaction() throws Exception {
        rollback();
    }

    public default int getIsolationLevel() throws Exception {
        return getTimeout();
    }

    public default void setIsolationLevel(int level) throws Exception {
        setTimeout(level);
    }

    public default void setIsolation(int level) throws Exception {
        setTimeout(level);
    }

    public default void setLimit(int level) throws Exception {
        setTimeout(level);
    }

    public default void setFetchSize(int level) throws Exception {
        setTimeout(level);
    }

    /**
     * getCatalogNames returns the same array as getTableNames; the four names below it return what
     * getSchemas returns for the catalog.
     */
    public default String[] getCatalogNames() throws Exception {
        return getTableNames();
    }

    public default NamedParameters[] getCatalogs(String catalog) throws Exception {
        return getSchemas(catalog);
    }

    public default NamedParameters[] getNamedParameters(String catalog) throws Exception {
        return getSchemas(catalog);
    }

    public default NamedParameters[] getCatalogInfo(String catalog) throws Exception {
        return getSchemas(catalog);
    }

    public default NamedParameters[] lookupFields(String catalog) throws Exception {
        return getSchemas(catalog);
    }

    public default TableInfo[] getPrimaryKeys(String catalog, String schema) throws Exception {
        return getTables(catalog, schema);
    }

    public default TableInfo[] lookupRecords(String catalog, String schema) throws Exception {
        return getTables(catalog, schema);
    }

    public default TableInfo[] getIndexes(String catalog, String schema) throws Exception {
        return getViews(catalog, schema);
    }

    public default TableInfo[] findRecords(String catalog, String schema) throws Exception {
        return getViews(catalog, schema);
    }

    public default ColumnInfo[] selectAllRows(String catalog, String schema, String table) throws Exception {
        return getColumns(catalog, schema, table);
    }

    public default ColumnInfo[] queryItems(String catalog, String schema, String table) throws Exception {
        return getColumns(catalog, schema, table);
    }

    public default ProcedureInfo[] listRelations(String catalog, String schema) throws Exception {
        return getProcedures(catalog, schema);
    }

    public default ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String procedure) throws Exception {
        return getProcedureParameters(catalog, schema, procedure);
    }

    public default ForeignKeyInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
        return getProcedureParameters(catalog, schema, procedure);
    }

    public default ForeignKeyInfo[] lookupLinks(String catalog, String schema, String procedure) throws Exception {
        return getProcedureParameters(catalog, schema, procedure);
    }

    /**
     * These five one-argument names all call executeQuery(query), so each of them returns null for
     * a session that does not prepare queries.
     */
    public default ResultCursor prepare(PreparedQuery query) throws Exception {
        return executeQuery(query);
    }

    public default ResultCursor execute(PreparedQuery query) throws Exception {
        return executeQuery(query);
    }

    public default ResultCursor openCursor(PreparedQuery query) throws Exception {
        return executeQuery(query);
    }

    public default ResultCursor bindInput(PreparedQuery query) throws Exception {
        return executeQuery(query);
    }

    public default ResultCursor describeQuery(PreparedQuery query) throws Exception {
        return executeQuery(query);
    }

    /**
     * These seven names pass the query, the parameters and the behavior flags to executeQuery
     * unchanged.
     */
    public default ResultCursor execute(PreparedQuery query, List<TypedParameter> parameters, int behavior) throws Exception {
        return executeQuery(query, parameters, behavior);
    }

    public default ResultCursor executeWithParams(PreparedQuery query, List<TypedParameter> parameters, int behavior) throws Exception {
        return executeQuery(query, parameters, behavior);
    }

    public default ResultCursor executeWithParameters(PreparedQuery query, List<TypedParameter> parameters, int behavior) throws Exception {
        return executeQuery(query, parameters, behavior);
    }

    public default ResultCursor openResultSet(PreparedQuery query, List<TypedParameter> parameters, int behavior) throws Exception {
        return executeQuery(query, parameters, behavior);
    }

    public default ResultCursor processBatch(PreparedQuery query, List<TypedParameter> parameters, int behavior) throws Exception {
        return executeQuery(query, parameters, behavior);
    }

    public default ResultCursor runQuery(PreparedQuery query, List<TypedParameter> parameters, int behavior) throws Exception {
        return executeQuery(query, parameters, behavior);
    }

    public default ResultCursor select(PreparedQuery query, List<TypedParameter> parameters, int behavior) throws Exception {
        return executeQuery(query, parameters, behavior);
    }

    /**
     * openTransaction and reset only call testConnection; neither of these defaults calls begin.
     */
    public default void openTransaction() throws Exception {
        testConnection();
    }

    public default void reset() throws Exception {
        testConnection();
    }

    public default void open() throws Exception {
        connect();
    }

    public default void close() throws Exception {
        disconnect();
    }

    public default void closeAll() throws Exception {
        disconnect();
    }
}
