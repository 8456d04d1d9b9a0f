/*
 * Keeps one sync record per table (modification time, run time, status and info) in a status table
 * inside a JDBC database. The constructor picks a dialect from the driver class name, opens a
 * connection, quotes the table and column names through the dialect, and creates the table when a
 * probe query fails. updateStatusTable checks for an existing row with getStatus and then issues
 * an INSERT or an UPDATE with bound parameters, and readStatus maps rows back into TableStatus
 * objects. The static helpers rewrite a connection string with one key changed, which connect uses
 * to try disabling pooling.
 */
package SelneNor;

import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
CDATA_SYNC_STATUS table contains the following columns:
TableName:    the name of the table (key)
LastModTime:  the last modification time for this table
LastRunTime:  the last run time for this table
Status:       A string used to detail success or failure
Info:         A string containing additional information
*/


public class SyncStatusTable {

    /**
     * The dialect is resolved from the driver class name in connect. It supplies identifier
     * quoting, column types, the JDBC connection and the case rules that readColumn applies.
     */
    private DatabaseDialect connectionManager;
    private Connection connection;
    private String connectionName, connectionString, catalog;
    private boolean connected;
    private String statusTable = "";
    private String tableNameColumn = "TableName";
    private String lastModColumn = "LastModTime";
    private String lastRunColumn = "LastRunTime";
    private String statusColumn = "Status";
    private String infoColumn = "Info";
    /**
     * This is the pattern toArray uses to write both times.
     */
    public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Holds one row of the status table. An update skips any null field, leaving that column
     * unchanged, but it still writes an empty string.
     */
    public static class TableStatus {
        public String tableName;
        public DateFormatter2 lastModTime;
        public DateFormatter2 lastRunTime;
        public String status;
        public String info;

        public TableStatus() {
            this("", null, null, "", "");
        }

        public TableStatus(String tableName,
                           DateFormatter2 lastModTime, DateFormatter2 lastRunTime,
                           String status,
                           String info) {
            this.tableName = tableName;
            this.lastModTime = lastModTime;
            this.lastRunTime = lastRunTime;
            this.status = status;
            this.info = info;
        }

        /**
         * Both times must be non-null here, because format is called on each of them directly.
         */
        public String[] toArray() {
            return new String[] {this.tableName, this.lastModTime.format(DATE_FORMAT), this.lastRunTime.format(DATE_FORMAT), status, info};
        }
    }

    /**
     * Connects at once, so a missing driver name or a bad connection string surfaces as an
     * exception from the constructor.
     */
    public SyncStatusTable(String connectionName, String connectionString) throws Exception {
        this.connectionName = connectionName;
        this.connectionString = connectionString;
        this.connected = false;

        this.connect();
    }

    /**
     * Returns early once connected. Otherwise it picks a dialect, using a generic one with the
     * driver class set when the name is unknown, then connects, quotes the names and returns
     * createStatusTable's result. Without a driver name or a connection string, no connection is
     * made and it throws.
     */
    private boolean connect() throws Exception {
        if(connected) {
            return true;
        }

        try {
            //connectionName should be a driver class name
            if(!StringUtils2.isNullOrEmpty(connectionName)) {
                connectionManager = DatabaseDialect.byDriverName(connectionName);
                //Add additional capacity for unsupported databases
                if (connectionManager == null) {
                    connectionManager = DatabaseDialect.forDatabaseType(DatabaseType.Generic);
                    connectionManager.setDriverClassName(connectionName);
                }
            }

            //Connect to the Database
            if(connectionManager != null && !StringUtils2.isNullOrEmpty(connectionString)) {
                //Attempt to disable pooling
                try {
                    // First tries the URL with Pooling set to False. Any failure there, including
                    // one from rewriting the URL, falls back to the connection string as given.
                    connection = connectionManager.connect(buildConnectionUrl(connectionString, "Pooling", "False"));
                }catch(Exception ex){
                    connection = connectionManager.connect(connectionString);
                }
                connected = !connection.isClosed();
            }

            //Make sure resources are valid before doing anything else
            if(connection != null && connectionManager != null) {
                catalog = connectionManager.getPlaceholder();
                // Names are quoted only here, once a connection exists, so every query and
                // QueryParam name built later uses the quoted form. readStatus still passes plain
                // names to readColumn.
                statusTable = connectionManager.getDialectSpec().quote("CDATA_SYNC_STATUS");
                tableNameColumn = connectionManager.getDialectSpec().quote(tableNameColumn);
                lastModColumn = connectionManager.getDialectSpec().quote(lastModColumn);
                lastRunColumn = connectionManager.getDialectSpec().quote(lastRunColumn);
                statusColumn = connectionManager.getDialectSpec().quote(statusColumn);
                infoColumn = connectionManager.getDialectSpec().quote(infoColumn);
                return createStatusTable();
            }else {
                throw new Exception("Couldn't create a cache connection, please make sure you have set the cache settings properly.");
            }
        }catch(Exception ex){
            throw ex;
        }
    }

    /**
     * Probes with WHERE 0=1, which returns no rows but fails when the table is missing; an
     * SQLException is read as absent. The name is quoted here, so callers must pass it unquoted.
     */
    private boolean tableExists(String tableName) {
        //Make sure the database resources are valid
        if(connection == null || connectionManager == null) {
            return false;
        }

        tableName = connectionManager.getDialectSpec().quote(tableName);
        String query = "SELECT * FROM " + tableName + " WHERE 0=1";
        boolean result = false;
        try {
            result = connection.prepareStatement(query).execute();
        } catch (SQLException ex) {
            result = false;
        }
        return result;
    }

    /**
     * Creates the table only when the probe reports it missing. Placeholders {0} to {3} take
     * getColumnType(250), getTimestampType(), getColumnType(1) and getLongTextType(), and {4} to
     * {8} take the quoted column names. So TableName gets {0} and is the primary key, both times
     * get {1}, Status gets {2} and Info gets {3}.
     */
    private boolean createStatusTable() throws Exception{
        if(connection == null || connectionManager == null) {
            return false;
        }

        //If the table does not exist create it
        if(!tableExists(("CDATA_SYNC_STATUS"))) {
            String statusTableQuery = "CREATE TABLE " + this.statusTable + " ({4} {0}, {5} {1}, {6} {1}, {7} {2}, {8} {3}, PRIMARY KEY ({4}))";
            statusTableQuery = StringUtils2.format(statusTableQuery, new String[] {connectionManager.getColumnType(250), connectionManager.getTimestampType(), connectionManager.getColumnType(1),
                                                                connectionManager.getLongTextType(), tableNameColumn, lastModColumn, lastRunColumn, statusColumn, infoColumn});
            return executeStatement(statusTableQuery, new ArrayList<QueryParam>());
        }
        return true;
    }

    /**
     * Appends column = 'value' with the value inlined in quotes, preceded by a comma when b is
     * true. Feeding each return value back in as b places commas only between assignments. An
     * empty column name appends nothing and returns false.
     */
    private boolean appendAssignment(boolean b, String column, String value, StringBuilder query) {
        if(!StringUtils2.isNullOrEmpty(column)) {
            if(b) {
                query.append(", ");
            }
            query.append(column).append(" = '").append(value).append("'");
            return true;
        }
        return false;
    }

    /**
     * Binds parameters by list position starting at 1, so the list order must match the order of
     * the ? marks in the query. It either returns true or throws. Any failure, including a
     * ClassCastException for a value that is neither a String nor a DateFormatter2, is rethrown
     * with the query text.
     */
    private boolean executeStatement(String query, ArrayList<QueryParam> qParams) throws Exception{
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            for (int i=0; i<qParams.size(); i++) {
                // A null last-modified time is bound as a SQL timestamp null for
                // NullTimestampDialect. The name compared is the quoted column name that
                // updateStatusTable stores; other nulls go through setString.
                if ((connectionManager instanceof NullTimestampDialect) && qParams.get(i).name.equals(lastModColumn) && qParams.get(i).value == null) {
                    statement.setTimestamp(i + 1, null);
                } else if (qParams.get(i).value instanceof DateFormatter2) {
                    Timestamp ts = new Timestamp(((DateFormatter2)qParams.get(i).value).toDate().getTime());
                    statement.setTimestamp(i + 1, ts);
                } else {
                    statement.setString(i + 1, (String) qParams.get(i).value);
                }
            }
            statement.executeUpdate();
            return true;
        } catch (Exception ex){
            throw new Exception("Query: [" + query + "] failed. Details: " + ex.getMessage());
        }
    }

    //Delete all records from the status table, or only the record of the given table
    public boolean clearStatus(String tableName) throws Exception{
        // Unlike the update path, this does not call connect, so it relies on the connection the
        // constructor opened. A null or empty name deletes every row.
        String statusDeleteQuery = "";
        ArrayList<QueryParam> qParams = new ArrayList<QueryParam>();
        if(StringUtils2.isNullOrEmpty(tableName)) {
            statusDeleteQuery = "DELETE FROM " + this.statusTable;
        } else {
            statusDeleteQuery = "DELETE FROM " + this.statusTable + " WHERE " + tableNameColumn + " = " + placeholder("p1");
            qParams.add(new QueryParam(tableNameColumn, tableName));
        }
        return executeStatement(statusDeleteQuery, qParams);
    }

    /**
     * Drops each recorded table that still exists before dropping the status table itself.
     * getAllStatuses returns null when the table is empty, hence the null check.
     */
    public boolean dropCache() throws Exception {
        if(!connect()) {
            return false;
        }

        //Get a list of all statuses, and drop each entry in the list before deleting the table
        ArrayList<TableStatus> statuses = getAllStatuses();
        if (statuses != null) {
            //Drop all tables
            for(TableStatus table : statuses) {
                //Check if the table exists in it's current schema
                if(tableExists(table.tableName)) {
                    executeStatement("DROP TABLE " + connectionManager.formatIdentifier(table.tableName), new ArrayList<QueryParam>());
                }
            }
        }
        //Delete the status table after the fact
        if(tableExists("CDATA_SYNC_STATUS")) {
            executeStatement("DROP TABLE " + statusTable, new ArrayList<QueryParam>());
        }
        return true;
    }

    /**
     * Pairs a bound value with the quoted column it targets. Only executeStatement's
     * null-timestamp check reads the name.
     */
    class QueryParam {
        public String name;
        public Object value;

        public QueryParam(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    private void appendParam(StringBuilder query, ArrayList<QueryParam> qParams, String name, Object value) {
        appendParam(query, qParams, name, value, false);
    }

    /**
     * Skips null values, so an UPDATE leaves those columns alone. Example: with lastModTime null,
     * lastRunTime set, status "Success" and info empty, the query is LastRunTime=?,Status=?,Info=?
     * (names quoted per dialect). Then " WHERE " plus TableName=? is added, with nointerlace
     * suppressing the comma, and the parameters run: run time, status, info, table name.
     */
    private void appendParam(StringBuilder query, ArrayList<QueryParam> qParams, String name, Object value, boolean nointerlace) {
        if (value == null) {
            return;
        }

        if (query.length() > 0 && !nointerlace)
            query.append(",");

        qParams.add(new QueryParam(name, value));
        query.append(name).append("=").append(placeholder("p" + qParams.size()));
    }

    public boolean isConnected() {
        return connected;
    }

    //Update an existing table status or add a new row
    public boolean updateStatusTable(TableStatus newStatus) throws Exception{
        //Make sure there is an active connection
        if(!connect()) {
            return false;
        }

        //Make sure we are running a valid update
        boolean validUpdate = !(newStatus.lastModTime == null && newStatus.lastRunTime == null &&
                                StringUtils2.isNullOrEmpty(newStatus.status) && StringUtils2.isNullOrEmpty(newStatus.info)) &&
                              !StringUtils2.isNullOrEmpty(newStatus.tableName);

        //Determine if the status already exists and decide whether to update or insert
        String statusUpdateQuery = "";
        ArrayList<QueryParam> qParams = new ArrayList<QueryParam>();

        // When no row exists, an INSERT binds all five values, nulls included. Otherwise an UPDATE
        // sets only the non-null fields.
        if (getStatus(newStatus.tableName) == null) {
            //If we have no status then insert query is (tn, lm, lr, s, i)
            String format = placeholder("p1") + "," + placeholder("p2") + "," + placeholder("p3") + "," + placeholder("p4") + "," + placeholder("p5");
            statusUpdateQuery = "INSERT INTO " + this.statusTable + " (" + tableNameColumn + ", " + lastModColumn + ", " +
                                                                           lastRunColumn + ", " + statusColumn + ", " +
                                                                           infoColumn + ") " +
                                                                   "VALUES (" + format + ")";

            //Order of query params should match above, and be tn, lm, lr, s, i.
            qParams.add(new QueryParam(tableNameColumn, newStatus.tableName));
            qParams.add(new QueryParam(lastModColumn, newStatus.lastModTime));
            qParams.add(new QueryParam(lastRunColumn, newStatus.lastRunTime));
            qParams.add(new QueryParam(statusColumn, newStatus.status));
            qParams.add(new QueryParam(infoColumn, newStatus.info));
        } else {
            //If we had the status then the query would generically be of the format (lm, lr, s, i, wtn)
            StringBuilder query = new StringBuilder();

          appendParam(query, qParams, lastModColumn, newStatus.lastModTime);
          appendParam(query, qParams, lastRunColumn, newStatus.lastRunTime);
          appendParam(query, qParams, statusColumn, newStatus.status);
          appendParam(query, qParams, infoColumn, newStatus.info);
          query.append(" WHERE ");
          appendParam(query, qParams, tableNameColumn, newStatus.tableName, true);
          query.insert(0, "UPDATE " + this.statusTable + " SET ");
          statusUpdateQuery = query.toString();
        }

        // The update is valid only with a table name and at least one non-null time or non-empty
        // status or info. The lookup and the query run either way; the && skips execution of an
        // invalid update and returns false.
        return validUpdate && executeStatement(statusUpdateQuery, qParams);
    }

    /**
     * Every placeholder is a plain ?, whatever the name. Names such as p1 do not affect binding,
     * which depends on the order of qParams alone.
     */
    public String placeholder(String name) {
        return "?";
    }

    //Gets a list of all cache objects
    public ArrayList<TableStatus> getAllStatuses() throws Exception{
        // Runs an unparameterised select of all rows and returns null rather than an empty list
        // when there are none.
        ResultSet statuses = ResultSetBinder.executeQuery2(connection, "SELECT * FROM " + this.statusTable);
        ArrayList<TableStatus> arrayStatuses = new ArrayList<TableStatus>();
        while(statuses.next()) {
            arrayStatuses.add(readStatus(statuses));
        }
        statuses.close();
        return arrayStatuses.size() == 0? null : arrayStatuses;
    }

    //Returns the last TableStatus object that has a matching TableName with the given string
    public static TableStatus findStatus(ArrayList<TableStatus> statuses, String tn) {
        TableStatus status = null;
        if (statuses != null) {
            //Maintain case insensitive support for the table name
            for (TableStatus ts : statuses) {
                // Matches case-insensitively. The loop keeps going, so the last matching status in
                // the list is returned.
                if (ts.tableName.toLowerCase().equals(tn.toLowerCase())) {
                    status = ts;
                }
            }
        }
        return status;
    }

    //Get the status of the given table
    public TableStatus getStatus(String tn) throws Exception{
        // The prepared TableStatus is replaced by readStatus or set to null, so a null result
        // means no row. The result set is closed in finally and the statement by
        // try-with-resources.
        TableStatus status = new TableStatus();
        status.tableName = tn;

        ResultSet statusResultSet = null;
        String statusQuery = "SELECT * FROM "+ this.statusTable +" WHERE " + tableNameColumn + " = " + placeholder("p1");
        try (PreparedStatement statusStatement = connection.prepareStatement(statusQuery)) {
            statusStatement.setString(1, tn);
            statusResultSet = statusStatement.executeQuery();
            if(statusResultSet.next()) {
                status = readStatus(statusResultSet);
            } else {
                status = null;
            }
        } catch (Exception ex) {
            throw ex;
        } finally{
            if (statusResultSet != null) {
                statusResultSet.close();
            }
        }
        return status;
    }

    private TableStatus readStatus(ResultSet statusResultSet) throws SQLException{
        TableStatus status = new TableStatus();

        String info = (String) readColumn(statusResultSet, "Info", false);
        String status_ = (String) readColumn(statusResultSet, "Status", false);
        Timestamp lr = (Timestamp) readColumn(statusResultSet, "LastRunTime", true);
        Timestamp lm = (Timestamp) readColumn(statusResultSet, "LastModTime", true);
        String tn = (String) readColumn(statusResultSet, "TableName", false);

        status.info = info;
        status.status = status_;
        status.lastRunTime = (lr == null ? null :new DateFormatter2(lr));
        status.lastModTime = (lm == null ? null : new DateFormatter2(lm));
        status.tableName = tn;
        return status;
    }

    public boolean close() {
        if(connection != null) {
            try {
                connection.close();
            }catch(Exception ex) {
                return false;
            }
        }
        return true;
    }

    private Object readColumn(ResultSet r, String column, boolean timestamp) throws SQLException {
        Object obj = null;

        // If the dialect reports both upper- and lower-case identifiers, the lower-case conversion
        // runs last and wins.
        if(connectionManager.isUpperCaseIdentifiers())
            column = column.toUpperCase();
        if(connectionManager.isLowerCaseIdentifiers())
            column = column.toLowerCase();

        // A null value, or one whose string form is empty, yields "" for text columns and null for
        // timestamps.
        if (r.getObject(column) == null || r.getObject(column).toString().equals("")) {
            obj = timestamp?    null:"";
        } else {
            obj = timestamp?    r.getTimestamp(column):r.getString(column);
        }
        return obj;
    }

    /**
     * The loop starts at index 1, so only the second driver entry runs. It clears all rows,
     * inserts a row, then updates it. The second updateStatusTable call finds that row through
     * getStatus and takes the UPDATE path.
     */
    public static void main(String[] args) throws Exception {
      //Driver Class, Connection String
        Vector<String[]> drivers = new Vector<String[]>();
        drivers.add(new String[] {"org.sqlite.JDBC", "jdbc:sqlite:C:\\Users\\exampleuser\\Documents\\CACHEDATABASES\\sfcache.db"});
        drivers.add(new String[] {"cdata.jdbc.mysql.MySQLDriver", "jdbc:mysql:User=root; Password=PASSWORD; Database=salesforce; Server=localhost; Port=3306;"});

        //Loop over the databases, starting with the second entry
        for(int i = 1; i < drivers.size(); i++) {
            SyncStatusTable statusTable = new SyncStatusTable(drivers.get(i)[0], drivers.get(i)[1]);

            //Clear all statuses from the status table
            if(!statusTable.clearStatus("")) {
                throw new Exception(drivers.get(i)[0] + " clearStatus failed!");
            }
            //Insert one row.
            if(!statusTable.updateStatusTable(new SyncStatusTable.TableStatus("Test Table", DateFormatter2.parse("2016-04-04"),
                                                                       DateFormatter2.parse("2016-04-08"), "Success", "Info"))) {
                throw new Exception(drivers.get(i)[0] + " insert with updateStatusTable  failed!");
            }
            //Update one row.
            if(!statusTable.updateStatusTable(new SyncStatusTable.TableStatus("Test Table", DateFormatter2.parse("2016-04-04"),
                                                                            DateFormatter2.parse("2016-04-08"), "Success", "Info Updated"))) {
                throw new Exception(drivers.get(i)[0] + " update with updateStatusTable  failed!");
            }
            statusTable.close();
        }
    }


    public static String buildQueryString(Hashtable d, String connString, String k, String v) throws QbException3 {
        boolean isValidUrl = (connString != null);
        StringBuilder sb = new StringBuilder(isValidUrl ? connString : "");
        QueryBuilder3 qb = new QueryBuilder3();
        boolean b = true;

        for(Enumeration<?> e = d.keys(); e.hasMoreElements();) {
            String key = e.nextElement().toString();
            String value = (String) d.get(key);

            if(key.toLowerCase().equals(k.toLowerCase())) {
                value = v;
            }

            if (key.toLowerCase().equals(k.toLowerCase()) && (v == null || v.equals(""))) {
                continue;  //leave the key out when its new value is empty
            }

            if(isValidUrl) {
                sb.append(b ? "?" : "&").append(key).append("=").append(value);
                b = false;
            }else {
                qb.add(key, StringUtils2.replacePattern(value, "^\"|\"$|^'|'$", ""));
            }
        }
        return isValidUrl? sb.toString() : qb.build();
    }


    public static String buildConnectionUrl(String conn, String k, String v) throws Exception {
        String connectionUrl[] = new String[1];
        Hashtable keyValues = parseConnectionString(conn, connectionUrl);
        return buildQueryString(keyValues, connectionUrl[0], k, v);
    }

    public static Hashtable parseConnectionString(String connectionString, String[] connectionUrl) throws Exception {
        Hashtable keyValues = new Hashtable();
        String validSyntax = null;

        try {
            URI u = URI.create(connectionString.startsWith("jdbc:") ? connectionString.substring(5) : connectionString);
            if (u.getRawQuery() != null) {
                for (String pair : u.getRawQuery().split("&")) {
                    String[] subpair = pair.split("=");
                    keyValues.put(subpair[0], subpair[1]);
                }
                validSyntax = StringUtils2.split(connectionString, "?")[0];
            }
        } catch (Exception ex) {}

        if(validSyntax == null) {
            keyValues = QuickBooksUtil.parseKeyValues(connectionString);
        }

        // A null here makes buildQueryString build the string with QueryBuilder3 instead of
        // appending to a URL.
        connectionUrl[0] = validSyntax;

        return keyValues;
    }

}
