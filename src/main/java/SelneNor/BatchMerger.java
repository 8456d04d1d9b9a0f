/*
 * Loads rows into a staging table, named after the target plus _TEMP, and then folds them into the
 * target table over JDBC. prepare first settles any staging table left behind. open then builds
 * the SQL from the column list, creates the staging table and prepares its INSERT. addRow binds
 * each cursor row into that INSERT, commits every batchSize rows and calls flush after the last
 * row. commitMerge then moves the staged rows into the target in one transaction, drops the
 * staging table and closes; pendingRows, the shared connection and the key positions from buildSql
 * tie these steps together.
 */
package SelneNor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BatchMerger {

    public static final String Batch_processor_cache_does_not_support_DRIVER_SUPPLIED_BATCH_OP_SINGLE_STATEMENTS = "Batch Processor: Cache server or cache driver does not support batch operations. Using single statements.";

    public static final String Batch_processor_ended_transaction = "Batch Processor: Ended transaction";

    public static final String Batch_processor_executed_drop_table_table_name_1 = "Batch Processor: Executed query: DROP TABLE [{0}].";

    public static final String Batch_processor_started_transaction = "Batch Processor: Started transaction";

    public static final String Executing_query = "Batch Processor: Executing query: ";

    /**
     * Message templates: StringUtils2.format fills {0} with the staging table name and {1} with
     * the target table name.
     */
    public static final String Batch_processor_executing_batch_merge_from_temp_to_target_table_0 = "Batch Processor: Executing merge from [{0}] to [{1}]";

    public static final String Batch_processor_merge_query = "Batch Processor: Merge query: ";

    public static final String Batch_processor_executed_batch_merge_from_temp_to_target_table_0 = "Batch Processor: Executed merge from [{0}] to [{1}]. Transaction ended.";

    public static final String Batch_processor_failed_drop_table_table_name_error_message = "Batch Processor: Failed to drop table [{0}]. Error message: [{1}].";

    public static final String Batch_processor_executing_merge_without_an_upsert = "Batch processor: Executing merge without upsert";

    public static final String Temporary_table_name_suffix = "_TEMP";
    private String connectionName;
    private CacheSession database;
    private String databaseName;
    private DatabaseDialect dialect;
    private String insertSuffix;
    private String insertSql;
    private CacheLogger logger;
    private String selectColumns;
    private String updateSql;
    private String updateSuffix;

    /**
     * Positions in columns of the key columns, in column order; null until buildSql runs, so
     * addRow and commitMerge need open to have run first.
     */
    public int[] keyIndexes = null;
    private int batchSize = 100;
    private int chunkSize = 300;

    private ColumnInfo[] columns;
    private Connection connection = null;

    public List<String> columnNames;
    private ResultSet resultSet;

    private ResultSetBinder rowMapper;

    public String[] keyColumns = null;
    public String targetTable = null;
    public String tempTable = null;
    /**
     * Set to false when prepare finds a leftover staging table, or when a merge fails.
     */
    public boolean valid = true;
    /**
     * isVersionSupported sets this each time open runs; false makes commitMerge fall back to
     * mergeWithoutUpsert.
     */
    public boolean useMergeQuery = true;
    public boolean started = false;
    public boolean tempExisted = false;
    private ResultSink3 tableInfo;

    private PreparedStatement insertStatement = null;
    /**
     * Rows added to the staging INSERT since the last open; it sets the batch boundaries in addRow
     * and flush, and decides whether commitMerge merges without force.
     */
    private long pendingRows = 0;
    /**
     * While true, bindRow builds a new ResultSetBinder before binding.
     */
    private boolean firstRow;

    /**
     * Only derives the table names: a target named orders gives the staging table orders_TEMP. No
     * connection is opened until prepare.
     */
    public BatchMerger(CacheSession database, ColumnInfo[] columns, ResultSink3 resultSetOptions) {
        this.database = database;
        this.columns = columns;
        this.targetTable = resultSetOptions.getTableName();
        this.tempTable = this.targetTable + Temporary_table_name_suffix;
    }

    /**
     * If the staging table and the target both exist, the leftover rows are merged with
     * commitMerge(true), or just dropped when recovery is disabled or skipped. open(false) runs
     * first so the keys and SQL exist for that merge. If only the staging table exists, it is left
     * here and createTempTable drops it.
     */
    public void prepare(ResultSink3 resultSetOptions) throws Exception {
        this.firstRow = true;
        // A temp table left over from an earlier run is merged into the target or dropped
        if (this.database.tableExists(this.tempTable)) {
            open(false);
            this.valid = false;
            this.tempExisted = true;
            if (this.database.tableExists(this.targetTable)) {
                if (this.database.getOptions().isRecoveryDisabled() || this.database.getOptions().isRecoverySkipped()) {
                    dropTable(this.tempTable);
                } else {
                    commitMerge(true);
                }
            }
        }
        // Must be set before open(true), because createTempTable passes it to createTable.
        this.tableInfo = resultSetOptions;
        open(true);
    }

    /**
     * Reads connection settings and batch sizes from the session options, opens a fresh
     * connection, rebuilds all SQL and resets pendingRows. With createTemp set it also creates the
     * staging table and prepares the INSERT that addRow binds into.
     */
    private void open(boolean createTemp) throws Exception {
        CacheSession database = this.database;
        this.logger = database.logger;
        this.dialect = database.getConnectionInfo().getDialect();
        this.connectionName = this.database.getConnectionInfo().getConnectionName();
        this.databaseName = this.database.getConnectionInfo().getDatabaseName();
        this.batchSize = this.database.getOptions().getBatchSize();
        this.chunkSize = this.database.getOptions().getChunkSize();
        this.connection = this.dialect.openConnection(this.connectionName);
        this.useMergeQuery = isVersionSupported();
        buildSql();
        this.pendingRows = 0L;
        this.started = true;
        if (createTemp) {
            createTempTable(this.database.getOptions().getCreateTableFlag());
            this.insertSql = "INSERT INTO " + this.dialect.quote(this.tempTable) + this.insertSuffix;
            this.insertStatement = this.connection.prepareStatement(this.insertSql);
        }
    }

    /**
     * Compares the server version with the dialect's minimum upsert version, first by major and
     * then by minor number. With minimum 9.5, version 10.1 gives true on the major, 9.4 gives
     * false on the minor and 9.5 gives true. A null minimum, or any exception such as a version
     * with no minor part, gives false.
     */
    private boolean isVersionSupported() {
        try {
            String minVersion = this.dialect.getMinUpsertVersion();
            if (minVersion == null) {
                return false;
            }
            String databaseProductVersion = null;
            // For Oracle the major.minor pair comes from the metadata numbers instead of the
            // product version string.
            if (this.dialect instanceof OracleDialect) {
                databaseProductVersion = String.valueOf(this.connection.getMetaData().getDatabaseMajorVersion()) + "." + String.valueOf(this.connection.getMetaData().getDatabaseMinorVersion());
            } else {
                databaseProductVersion = this.connection.getMetaData().getDatabaseProductVersion();
            }
            String[] actualParts = StringUtils2.split(databaseProductVersion, true, ".");
            String[] minParts = StringUtils2.split(minVersion, true, ".");
            int actualMajor = StringUtils2.toInt(actualParts[0]);
            int minMajor = StringUtils2.toInt(minParts[0]);
            if (actualMajor > minMajor) {
                return true;
            }
            if (actualMajor != minMajor) {
                return false;
            }
            if (StringUtils2.toInt(actualParts[1]) < StringUtils2.toInt(minParts[1])) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Key values are read from the cursor before binding and passed to bindRow. With batchSize
     * 100, rows 100 and 200 are executed and committed here; for 250 rows the last 50 go out in
     * flush, which runs once the cursor reports no more rows. Returns whether more rows follow. A
     * batchSize of 0 makes the modulo throw ArithmeticException.
     */
    public boolean addRow(ResultCursor resultHandle, boolean isInsert) throws Exception {
        boolean committed = false;
        this.pendingRows++;
        // The first row of a run switches off auto-commit, so each batch is committed as one
        // transaction.
        if (this.pendingRows == 1) {
            this.connection.setAutoCommit(false);
            this.logger.log(Batch_processor_started_transaction, 1);
        }
        Object[] keyValues = new Object[this.keyIndexes.length];
        for (int i = 0; i < this.keyIndexes.length; i++) {
            keyValues[i] = resultHandle.getValue(this.keyIndexes[i]);
        }
        bindRow(resultHandle, this.insertStatement, isInsert, keyValues);
        this.insertStatement.addBatch();
        if (this.pendingRows % this.batchSize == 0) {
            this.insertStatement.executeBatch();
            this.logger.log(Batch_processor_ended_transaction, 1);
            this.connection.commit();
            this.insertStatement.clearBatch();
            committed = true;
        }
        boolean hasMore = resultHandle.hasMore();
        // Only logs the start of the next transaction; auto-commit stays off.
        if (hasMore && committed) {
            this.logger.log(Batch_processor_started_transaction, 1);
        }
        if (!hasMore) {
            flush();
        }
        return hasMore;
    }

    public void dropTable(String tableName) throws Exception {
        dropTable(tableName, true);
    }

    /**
     * With throwOnError false a failed DROP is ignored; with true it is logged with the driver
     * message and rethrown.
     */
    public void dropTable(String tableName, boolean throwOnError) throws Exception {
        try {
            executeSql("DROP TABLE " + this.dialect.quote(tableName));
        } catch (Exception e) {
            if (throwOnError) {
                this.logger.log(StringUtils2.format(Batch_processor_failed_drop_table_table_name_error_message, new String[]{tableName, StringUtils2.getMessage(e)}), 1);
                throw e;
            }
        }
        this.logger.log(StringUtils2.format(Batch_processor_executed_drop_table_table_name_1, new String[]{tableName}), 1);
    }

    /**
     * Closes the result set, the staging INSERT and the connection, ignoring errors from each. The
     * statement and connection fields are nulled, so repeated calls skip them.
     */
    public void close() {
        closeQuietly(this.resultSet);
        PreparedStatement preparedStatement = this.insertStatement;
        if (preparedStatement != null) {
            try {
                preparedStatement.close();
            } catch (Exception unused) {
            }
            this.insertStatement = null;
        }
        Connection connection = this.connection;
        if (connection != null) {
            try {
                if (!connection.isClosed()) {
                    this.connection.close();
                }
            } catch (Exception unused2) {
            }
            this.connection = null;
        }
    }

    /**
     * Drops any existing staging table first. For Derby, or when the target does not exist yet,
     * the staging table is built from the column definitions; otherwise its structure is copied
     * from the target. The WHERE 1=0 forms copy the columns but no rows.
     */
    public void createTempTable(boolean createOption) throws Exception {
        StringBuilder sb = new StringBuilder();
        String quotedTarget = this.dialect.quote(this.targetTable);
        String quotedTemp = this.dialect.quote(this.tempTable);
        if (this.database.tableExists(this.tempTable)) {
            dropTable(this.tempTable);
        }
        if ((this.dialect instanceof DerbyDialect) || !this.database.tableExists(this.targetTable)) {
            this.database.createTable(this.tempTable, this.tableInfo, this.columns, createOption);
        } else {
            // Copy the structure of the target table without its rows
            if (this.dialect instanceof MySqlDialect) {
                sb.append("CREATE TABLE ").append(quotedTemp).append(" SELECT * FROM ").append(quotedTarget).append(" WHERE 1=0");
            } else if ((this.dialect instanceof SqlServerDialect) || (this.dialect instanceof OdbcDialect)) {
                sb.append("SELECT * INTO ").append(quotedTemp).append(" FROM ").append(quotedTarget).append(" WHERE 1=0");
            } else if (this.dialect instanceof NullTimestampDialect) {
                // This dialect copies defaults, constraints and indexes with LIKE instead of using
                // a SELECT.
                sb.append("CREATE TABLE ").append(quotedTemp).append(" ( LIKE ").append(quotedTarget).append(" INCLUDING DEFAULTS INCLUDING CONSTRAINTS INCLUDING INDEXES)");
            } else {
                sb.append("CREATE TABLE ").append(quotedTemp).append(" AS SELECT * FROM ").append(quotedTarget).append(" WHERE 1=0");
            }
            executeSql(sb.toString());
            this.logger.log(Messages.format("Executed query: [{0}].", new Object[]{sb.toString()}), 3);
        }
    }

    /**
     * Merges only when force is set or rows were staged; otherwise it just drops the staging table
     * and closes. Without key columns every staged row is appended with INSERT ... SELECT. With
     * keys it uses the dialect's merge query when one exists and the server version allows it, and
     * mergeWithoutUpsert otherwise. On failure the connection is closed without commit, valid
     * becomes false, the staging table is kept and the exception is rethrown.
     */
    public void commitMerge(boolean force) throws Exception {
        boolean noKeys = this.keyIndexes.length == 0;
        if (force || this.pendingRows > 0) {
            this.connection.setAutoCommit(false);
            try {
                if (noKeys) {
                    String sql = "INSERT INTO " + this.dialect.quote(this.targetTable) + " SELECT * FROM " + this.dialect.quote(this.tempTable);
                    this.logger.log(Executing_query + sql, 1);
                    executeSql(sql);
                } else {
                    this.logger.log(StringUtils2.format(Batch_processor_executing_batch_merge_from_temp_to_target_table_0, new String[]{this.tempTable, this.targetTable}), 1);
                    String mergeSql = this.dialect.getMergeQuery(this.targetTable, this.columnNames, this.keyIndexes);
                    if (!StringUtils2.isEmpty(mergeSql) && this.useMergeQuery) {
                        this.logger.log(Batch_processor_merge_query + mergeSql, 1);
                        executeSql(mergeSql);
                    } else {
                        mergeWithoutUpsert();
                    }
                }
            } catch (Exception e) {
                this.valid = false;
                close();
                throw e;
            }
            // Commits only after the whole merge has run, so the merge is committed as one unit.
            this.connection.commit();
            this.connection.setAutoCommit(true);
            this.logger.log(StringUtils2.format(Batch_processor_executed_batch_merge_from_temp_to_target_table_0, new String[]{this.tempTable, this.targetTable}), 1);
        }
        dropTable(this.tempTable);
        close();
    }

    /**
     * With no staged rows, the staging table is dropped, the merger is closed and the session's
     * reference to it is cleared. Otherwise the partial batch left after the last full one is
     * executed and committed, and the INSERT is closed, leaving the connection open for
     * commitMerge. When pendingRows is a multiple of batchSize, addRow has already executed the
     * last batch.
     */
    public void flush() throws Exception {
        if (this.pendingRows == 0) {
            dropTable(this.tempTable);
            close();
            this.database.batchMerger = null;
        } else {
            if (this.pendingRows % this.batchSize != 0) {
                this.insertStatement.executeBatch();
                this.connection.commit();
                this.logger.log(Batch_processor_ended_transaction, 1);
                this.insertStatement.clearBatch();
            }
            PreparedStatement preparedStatement = this.insertStatement;
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }
    }

    /**
     * Closes a non-null result set, ignoring any error from the close.
     */
    public static void closeQuietly(ResultSet resultSet) {
        if (resultSet != null) {
            try {
                resultSet.close();
                resultSet = null;
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Binds one row's values as zero-based parameters through setParam. For an insert all columns
     * go in column order. For an update the non-key columns come first, then the given key values
     * in keyIndexes order, matching the SET ... WHERE text from buildSql. With columns id (key),
     * name and age, an insert binds id, name, age at 1 to 3; an update binds name and age at 1 and
     * 2, and id at 3.
     */
    public void bindRow(ResultCursor resultHandle, PreparedStatement preparedStatement, boolean isInsert, Object[] keyValues) throws Exception {
        if (this.firstRow) {
            this.rowMapper = new ResultSetBinder(this.resultSet, resultHandle, this.database, this.targetTable);
            // The binder is kept for later rows unless both the cursor and resultSet are null; in
            // that case it is rebuilt on the next call.
            this.firstRow = (resultHandle == null) & (this.resultSet == null);
        }
        this.rowMapper.bind(resultHandle, this.resultSet);
        Object[] row = this.rowMapper.getRow();
        int length = 0;
        // For updates the key columns are left out here and bound last, for the WHERE clause
        for (int i = 0; i < this.columnNames.size(); i++) {
            boolean isKey = false;
            if (!isInsert) {
                for (int i2 : this.keyIndexes) {
                    if (i == i2) {
                        isKey = true;
                    }
                }
            }
            if (!isKey) {
                setParam(preparedStatement, length, row[i]);
                length++;
            }
        }
        if (!isInsert) {
            for (int i3 = 0; i3 < this.keyIndexes.length; i3++) {
                setParam(preparedStatement, length, keyValues[i3]);
                length++;
            }
        }
    }

    /**
     * Prefixes each part with its length so joined keys cannot collide. The parts "ab" and null
     * give "2:ab;-1:null;", while the string "null" gives "4:null;".
     */
    private static void appendKeyPart(StringBuilder key, String part) {
        key.append(part == null ? -1 : part.length()).append(':').append(part).append(';');
    }

    /**
     * JDBC parameters are 1-based, so the zero-based i is shifted by one.
     */
    private void setParam(PreparedStatement preparedStatement, int i, Object obj) throws SQLException {
        preparedStatement.setObject(i + 1, obj);
    }

    /**
     * Makes one pass over columns to collect the names, the quoted column list, one ? per column
     * and the SET list of non-key columns. It then builds the key WHERE clause and fills
     * keyIndexes and keyColumns. For columns id (key) and name the suffixes are, quoting aside,
     * (id,name) VALUES (?,?) and SET name=? WHERE id=?. With no key columns the WHERE part is
     * empty; with only key columns the SET list is empty.
     */
    public void buildSql() throws Exception {
        ColumnInfo[] columnDefs;
        this.columnNames = new ArrayList();
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        StringBuilder sb3 = new StringBuilder();
        int i = 0;
        int i2 = 0;
        ArrayList keyIndexList = new ArrayList();
        ArrayList keyNameList = new ArrayList();
        int i3 = 0;
        while (true) {
            columnDefs = this.columns;
            if (i2 >= columnDefs.length) {
                break;
            }
            String columnName = columnDefs[i2].getName();
            this.columnNames.add(columnName);
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(this.dialect.quote(columnName));
            if (sb2.length() > 0) {
                sb2.append(",");
            }
            sb2.append("?");
            if (this.columns[i2].isKey()) {
                keyNameList.add(columnName);
                keyIndexList.add(Integer.valueOf(i2));
            } else {
                if (sb3.length() > 0) {
                    sb3.append(",");
                }
                sb3.append(this.dialect.quote(columnName)).append("=").append("?");
            }
            i2++;
        }
        String columnList = "(" + sb.toString() + ")";
        String valuesList = " VALUES (" + sb2.toString() + ")";
        String setClause = " SET " + sb3.toString() + " WHERE ";
        StringBuilder sb4 = new StringBuilder();
        this.keyIndexes = new int[keyIndexList.size()];
        this.keyColumns = new String[keyNameList.size()];
        while (i < keyNameList.size()) {
            if (sb4.length() > 0) {
                sb4.append(" AND ");
            }
            sb4.append(this.dialect.quote((String) keyNameList.get(i))).append("=").append("?");
            this.keyIndexes[i] = ((Integer) keyIndexList.get(i)).intValue();
            this.keyColumns[i] = (String) keyNameList.get(i);
            i++;
        }
        // selectColumns keeps column order, so a staging-table SELECT returns column i at index
        // i+1, which mergeWithoutUpsert relies on.
        this.selectColumns = sb.toString();
        this.updateSuffix = setClause + sb4;
        this.insertSuffix = columnList + valuesList;
    }

    /**
     * Runs on the shared connection, so the statement joins whatever transaction is open; failures
     * propagate as SQLException.
     */
    public void executeSql(String sql) throws SQLException {
        this.connection.prepareStatement(sql).execute();
    }

    /**
     * Undoes uncommitted work and restores auto-commit; errors are ignored.
     */
    public void rollback() {
        try {
            this.connection.rollback();
            this.connection.setAutoCommit(true);
        } catch (Exception unused) {
        }
    }

    /**
     * Reads all existing target keys into a set of encoded strings, then streams the staging rows.
     * A row whose key is absent becomes an INSERT; a row whose key is present becomes an UPDATE,
     * or is skipped when there is nothing to update. Inserts and updates are batched separately;
     * each is executed every batchSize rows and once more for its remainder. Nothing is committed
     * here; commitMerge commits.
     */
    public void mergeWithoutUpsert() throws Exception {
        Connection readConnection = null;
        this.pendingRows = 0L;
        try {
            this.logger.log(Batch_processor_executing_merge_without_an_upsert, 1);
            this.insertSql = "INSERT INTO " + this.dialect.quote(this.targetTable) + this.insertSuffix;
            // With only key columns there is nothing to update
            this.updateSql = this.keyIndexes.length == this.columnNames.size() ? null : "UPDATE " + this.dialect.quote(this.targetTable) + this.updateSuffix;
            Hashtable<String, String> existingKeys = new Hashtable<>();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < this.keyColumns.length; i++) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(this.dialect.quote(this.keyColumns[i]));
            }
            String keyQuery = "SELECT " + sb + " FROM " + this.dialect.quote(this.targetTable);
            PreparedStatement keyStatement = this.connection.prepareStatement(keyQuery);
            // Keys are compared by their getString text, both here and for the staging rows.
            this.resultSet = keyStatement.executeQuery();
            while (this.resultSet.next()) {
                StringBuilder key = new StringBuilder();
                for (int i = 0; i < this.keyIndexes.length; i++) {
                    appendKeyPart(key, this.resultSet.getString(i + 1));
                }
                existingKeys.put(key.toString(), "");
            }
            closeQuietly(this.resultSet);
            keyStatement.close();
            String tempQuery = "SELECT " + this.selectColumns + " FROM " + this.dialect.quote(this.tempTable);
            // The staging rows are read on a second connection, so the main connection can run the
            // insert and update batches while this result set stays open.
            readConnection = this.dialect.openConnection(this.connectionName);
            PreparedStatement tempStatement = readConnection.prepareStatement(tempQuery);
            this.resultSet = tempStatement.executeQuery();
            PreparedStatement insertRows = this.connection.prepareStatement(this.insertSql);
            PreparedStatement updateRows = this.updateSql != null ? this.connection.prepareStatement(this.updateSql) : null;
            long updateCount = 0L;
            long insertCount = 0L;
            while (this.resultSet.next()) {
                StringBuilder key = new StringBuilder();
                Object[] keyValues = new Object[this.keyIndexes.length];
                for (int i = 0; i < this.keyIndexes.length; i++) {
                    appendKeyPart(key, this.resultSet.getString(this.keyIndexes[i] + 1));
                    keyValues[i] = this.resultSet.getObject(this.keyIndexes[i] + 1);
                }
                // existingKeys holds only keys read from the target, so two staging rows with the
                // same new key are both sent as inserts.
                boolean isInsert = !existingKeys.containsKey(key.toString());
                if (!isInsert && this.updateSql == null) {
                    continue;
                }
                PreparedStatement statement = isInsert ? insertRows : updateRows;
                bindRow(null, statement, isInsert, keyValues);
                statement.addBatch();
                long count;
                if (isInsert) {
                    insertCount++;
                    count = insertCount;
                } else {
                    updateCount++;
                    count = updateCount;
                }
                // Each statement has its own counter, so a batch is sent after every batchSize
                // rows of that kind.
                if (count % this.batchSize == 0L) {
                    statement.executeBatch();
                    statement.clearBatch();
                }
            }
            closeQuietly(this.resultSet);
            if (insertCount % this.batchSize != 0L) {
                insertRows.executeBatch();
            }
            // updateCount only grows when updateRows exists, and 0 % batchSize is 0, so this line
            // is never reached with a null statement.
            if (updateCount % this.batchSize != 0L) {
                updateRows.executeBatch();
            }
            insertRows.close();
            if (updateRows != null) {
                updateRows.close();
            }
            tempStatement.close();
        } finally {
            if (readConnection != null) {
                readConnection.close();
            }
        }
    }
}
