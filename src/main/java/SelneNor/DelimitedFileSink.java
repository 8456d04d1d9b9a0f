/*
 * Writes query results to a delimited text file, as a header line and then row lines, while
 * passing connection, transaction and metadata calls to an optional delegate session. setListener
 * must supply the connection before connect runs. connect reads the file name and delimiter from
 * the connection's properties, deletes any existing file and opens a UTF-8 writer. Without a
 * delegate, the single-argument executeQuery stores the query and the batch executeQuery writes
 * either its header or its row values. Output is buffered, and any remainder is flushed when
 * disconnect or closeQuietly closes the writer.
 */
package SelneNor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DelimitedFileSink implements QbSession
{
    /**
     * Set only through setListener; getCapabilities and connect read it, so a listener must be
     * given first.
     */
    private BaseConnection request;
    /**
     * Optional; the forwarding methods check it for null and then do nothing or return a default
     * such as true, 0 or an empty array.
     */
    private QbSession delegate;
    private QueryResult context;
    private BufferedWriter writer = null;
    /**
     * Static, so every instance shares one lock, and file deletion, opening, writing and closing
     * are serialized across all sinks.
     */
    private static Object fileLock = new Object();
    /**
     * Set by executeQuery when there is no delegate; its request decides what the batch
     * executeQuery writes.
     */
    private PreparedQuery input;
    private String delimiter;
    private Hashtable<String, CachedEntry> cache = new Hashtable();

    public DelimitedFileSink(QbSession delegate) {
        this.delegate = delegate;
    }

    @Override
    public ConnectorCapabilities getCapabilities() {
        return this.request.getCapabilities();
    }

    @Override
    public void setContext(QueryResult context) {
        this.context = context;
    }

    @Override
    public QueryResult getContext() {
        return this.context;
    }

    @Override
    public void setListener(ConnectionOwner listener) {
        this.request = ((BaseConnection)listener);
    }

    @Override
    public boolean isConnected() throws Exception {
        if (this.delegate != null) {
            return this.delegate.isConnected();
        }

        return true;
    }

    @Override
    public void setAutoCommit(boolean flush) throws Exception {
        if (this.delegate != null)
            this.delegate.setAutoFlush(flush);
    }

    @Override
    public void begin()
            throws Exception
    {
        if (this.delegate != null)
            this.delegate.begin();
    }

    @Override
    public void commit()
            throws Exception
    {
        if (this.delegate != null)
            this.delegate.commit();
    }

    @Override
    public void rollback()
            throws Exception
    {
        if (this.delegate != null)
            this.delegate.rollback();
    }

    @Override
    public int getTimeout()
            throws Exception
    {
        if (this.delegate != null) {
            return this.delegate.getTimeout();
        }

        return 0;
    }

    @Override
    public void setTimeout(int num)
            throws Exception
    {
        if (this.delegate != null)
            this.delegate.setLimit(num);
    }

    @Override
    public String[] getTableNames()
            throws Exception
    {
        if (this.delegate != null) {
            return this.delegate.getTableNames();
        }

        return new String[0];
    }

    @Override
    public NamedParameters[] getSchemas(String tableName)
            throws Exception
    {
        if (this.delegate != null) {
            return this.delegate.lookupFields(tableName);
        }

        return new NamedParameters[0];
    }

    @Override
    public TableInfo[] getTables(String recordName, String callCode)
            throws Exception
    {
        if (this.delegate != null) {
            return this.delegate.lookupRecords(recordName, callCode);
        }

        return new TableInfo[0];
    }

    @Override
    public TableInfo[] getViews(String query, String callCode)
            throws Exception
    {
        if (this.delegate != null) {
            return this.delegate.findRecords(query, callCode);
        }

        return new TableInfo[0];
    }

    @Override
    public ColumnInfo[] getColumns(String queryName, String parameters, String callCode)
            throws Exception
    {
        return new ColumnInfo[0];
    }

    @Override
    public ProcedureInfo[] getProcedures(String relation, String callCode)
            throws Exception
    {
        if (this.delegate != null) {
            return this.delegate.listRelations(relation, callCode);
        }

        return new ProcedureInfo[0];
    }

    @Override
    public ForeignKeyInfo[] getProcedureParameters(String procedure, String parameters, String callCode)
            throws Exception
    {
        if (this.delegate != null) {
            return this.delegate.lookupLinks(procedure, parameters, callCode);
        }

        return new ForeignKeyInfo[0];
    }

    @Override
    public ResultCursor executeQuery(PreparedQuery query)
            throws Exception
    {
        if (this.delegate != null) {
            return this.delegate.bindInput(query);
        }

        // With no delegate the query is only remembered for the following batch call, and null is
        // returned instead of a cursor.
        this.input = query;

        return null;
    }

    @Override
    public ResultCursor executeQuery(PreparedQuery query, List<TypedParameter> entries, int count)
            throws Exception
    {
        // A header in the request is written as the column-name line. Rows are written only when a
        // query was stored earlier, so without a prior single-argument executeQuery they are
        // ignored. Either way a result of 1 is returned.
        Query input = this.input == null ? query
                .getRequest() : this.input.getRequest();

        if (input.getHeader() != null) {
            writeHeader(input.getHeader());
        } else if ((input.getRows() != null) && (this.input != null)) {
            writeRows(entries);
        }

        IntegerResult noop = new IntegerResult(1);

        return noop;
    }

    @Override
    public void testConnection()
            throws Exception
    {
    }

    @Override
    public void connect()
            throws Exception
    {
        // The filename property wins; an empty one falls back to the _connection property.
        String file = this.request.getProperty("filename");

        if (StringUtils2.isEmpty(file)) {
            file = this.request.getProperty("_connection");
        }

        // The file is deleted under the shared lock before opening, so each connect starts an
        // empty file even though the writer appends.
        synchronized (fileLock) {
            File f = new File(file);

            if (f.exists()) {
                f.delete();
            }
        }
        openWriter(file);

        // Names match case-insensitively: "Tab" gives a tab, "semicolon" a semicolon, and empty or
        // "comma" a comma. Any other text, such as "|", is used as given.
        String delim = this.request.getProperty("delimiter");
        if (StringUtils2.isEmpty(delim)) {
            delim = ",";
        }
        if (delim.equalsIgnoreCase("tab")) {
            delim = "\t";
        }
        if (delim.equalsIgnoreCase("semicolon")) {
            delim = ";";
        }
        if (delim.equalsIgnoreCase("comma")) {
            delim = ",";
        }
        this.delimiter = delim;
    }

    @Override
    public void disconnect()
            throws Exception
    {
        closeWriter();
    }

    @Override
    public QbSession openSession()
            throws Exception
    {
        return this.delegate;
    }

    /**
     * Swallows close errors for cleanup paths where an exception is unwanted.
     */
    public void closeQuietly() {
        try {
            closeWriter();
        } catch (Exception ex) {
        }
    }

    /**
     * Collects column names in order into one row and renders it with the configured delimiter.
     */
    private void writeHeader(HeaderRecord header) throws Exception {
        String out = null;
        ColumnInfoList columns = header.getColumns();
        Vector row = new Vector();

        for (int i = 0; i < columns.size(); i++) {
            row.add(columns.get(i).name);
        }
        Vector rows = new Vector();
        rows.add(row);
        out = StringUtils2.toCsvLine(rows, this.delimiter, false);

        writeText(out, false);
    }

    /**
     * Writes the entries' values in list order as one delimited line and reports one row written.
     */
    private int writeRows(List<TypedParameter> entries) throws Exception { String out = null;
        Vector row = new Vector();

        for (int i = 0; i < entries.size(); i++) {
            row.add(entries.get(i).getValue());
        }
        Vector rows = new Vector();
        rows.add(row);
        out = StringUtils2.toCsvLine(rows, this.delimiter, false);

        writeText(out, false);

        return 1;
    }

    private void openWriter(String path)
            throws Exception
    {
        synchronized (fileLock) {
            // An existing writer is kept; a new one is created only after closeWriter has cleared
            // the field.
            if (this.writer == null) {
                OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8");

                this.writer = new BufferedWriter(fileWriter);
            }
        }
    }

    private void writeText(String txt, boolean flush)
            throws Exception
    {
        synchronized (fileLock) {
            // Null text or a closed writer makes this a no-op. Every caller passes flush false, so
            // text stays buffered until the writer closes or its buffer fills.
            if ((this.writer != null) && (txt != null)) {
                this.writer.write(txt);

                if (flush)
                    this.writer.flush();
            }
        }
    }

    private void closeWriter()
            throws Exception
    {
        synchronized (fileLock) {
            if (this.writer != null) {
                this.writer.close();
            }
            // Clearing the field lets a later connect open a fresh writer and turns further writes
            // into no-ops.
            this.writer = null;
        }
    }
}
