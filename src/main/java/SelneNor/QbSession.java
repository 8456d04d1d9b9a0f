package SelneNor;

import java.util.List;

public interface QbSession extends QueryResult {

    public ConnectorCapabilities getCapabilities();

    public void setListener(ConnectionOwner owner);

    public boolean isConnected() throws Exception;

    public void setAutoCommit(boolean autoCommit) throws Exception;

    public void begin() throws Exception;

    public void commit() throws Exception;

    public void rollback() throws Exception;

    public int getTimeout() throws Exception;

    public void setTimeout(int timeout) throws Exception;

    public String[] getTableNames() throws Exception;

    public CatalogInfo[] getCatalogs(String pattern) throws Exception;

    public TableInfo[] getTables(String catalog, String schema) throws Exception;

    public TableInfo[] getViews(String catalog, String schema) throws Exception;

    public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception;

    public ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception;

    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception;

    public ResultCursor execute(PreparedQuery query) throws Exception;

    public ResultCursor execute(PreparedQuery query, List<TypedParameter> parameters, int limit) throws Exception;

    public void close() throws Exception;

    public void cancel() throws Exception;

    public void reset() throws Exception;

    public QbSession openSession() throws Exception;
}
