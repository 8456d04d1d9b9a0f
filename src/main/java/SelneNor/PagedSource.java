package SelneNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * One page of query results, read lazily from an iterator. When a result item carries rows@next,
 * the following page is fetched and chained.
 */
public class PagedSource {
    public static final String NEXT_ROWS_KEY = "rows@next";

    private AbstractQueryExecutor executor;
    private PreparedQuery query;
    private List<TypedParameter> parameters;
    private Object source;
    private Hashtable properties;
    private int mode;
    private NextLinkVisitor nextLinkVisitor;
    
    private long timestamp;    
    private ColumnInfoList columns;
    private List<ParamMap> rows;                
    private boolean includeSchema;
    private OperationIterator iterator;
    private String nextToken;
    private Connection2 pageListener;  // listener for page event          

    private PagedSource nextPage;
    private boolean loaded;

    // Constructor for results returned from a query
    public PagedSource(AbstractQueryExecutor executor, PreparedQuery query, List<TypedParameter> parameters, Object source, Hashtable properties, int mode) {
        this.executor = executor;
        this.query = query;
        this.parameters = parameters;
        this.source = source;
        this.properties = properties;
        this.mode = mode;
        // Only modes 0 and 4 get a visitor. In other modes getVisitor returns null and no next
        // page is ever captured.
        this.nextLinkVisitor = (mode != 0) && (mode != 4)  ? null : new NextLinkVisitor(this);

        this.columns = null;
        this.rows = null;                
        this.includeSchema = !StringUtils2.isBlank(Config.settings.getSetting(ConnectionProperty.ResultsIncludeSchema));
        this.iterator = null;
        this.nextToken = null;        
        this.pageListener = null;
        this.loaded = false;
    }

    // Construct from an already-built list of rows
    public PagedSource(List<ParamMap> rows) {
        this.executor = null;
        this.query = null;
        this.parameters = null;
        this.source = null;
        this.properties = null;
        this.mode = 0;

        this.columns = null;                
        this.rows = rows;
        this.includeSchema = false;
        this.nextToken = null;        
        this.iterator = null;
        this.nextLinkVisitor = null;     
        this.pageListener = null;
        this.loaded= true;
    } 
    
    // create from a list of rows, separating out the schema rows
    public static PagedSource create(BaseConnection connection, String tableName, List<ParamMap> dataRows) throws QbException3 {
        PagedSource source = new PagedSource(null);
        source.rows = new ArrayList<ParamMap>();

        // separate schema rows from data rows
        List<ParamMap> schemaRows = new ArrayList<ParamMap>();
        boolean includeSchema = !StringUtils2.isBlank(Config.settings.getSetting(ConnectionProperty.ResultsIncludeSchema));
        for (ParamMap row : dataRows) {
            // A data row ends schema collection only after at least one schema row has been seen.
            // Schema rows that follow leading data rows still count as schema.
            if (includeSchema && row.getValue("@isschema") != null) {
                if (tableName == null) {
                    // The first TableName wins, and only when no table name was passed in.
                    tableName = row.getValue("TableName");
                }
                schemaRows.add(row);
            }
            else {
                // schema rows end at the first data row
                if (includeSchema && schemaRows.size() > 0) {
                    includeSchema = false;
                }                            
                source.rows.add(row);
            }    
        }

        source.columns = buildColumns((ConnectionOwner)connection, tableName, schemaRows);
        return source;
    }

    public PreparedQuery getQuery() {
        return this.query;
    }

    public String getNextToken() {
        return this.nextToken;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setPageListener(Connection2 pageListener) {
        this.pageListener = pageListener;
    }
    
    // get the column definitions
    public ColumnInfoList getColumns() throws QbException3 {
        // This does not call load(), so for a query source the columns stay null until getRows or
        // getRowCount has run.
        return columns;    
    }
    
    // get the row definitions
    public List<ParamMap> getRows() throws QbException3 {
        load();
        return rows;
    }

    // get the number of rows
    public int getRowCount() throws QbException3 {
        load();
        // Rows can only be null for a source built directly from a null list.
        return rows != null ? rows.size() : 0;    
    }
        
    // if the SQL query has returned the whole result set in pages, return the next page
    public PagedSource getNextPage() {
        return this.nextPage;
    }
    
    void setIncludeSchema(boolean includeSchema) {
        this.includeSchema = includeSchema;
    }
    
    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    void setIterator(OperationIterator iterator) {
        this.iterator = iterator;           
    }

    ItemVisitor getVisitor() {
        return nextLinkVisitor;    
    }
   
    // load the rows and columns from the iterator    
    private void load() throws QbException3 {
        if (loaded) {
            return;
        }
        // loaded is set before reading, so a later call never rereads, even if this one throws
        // partway through.
        loaded = true;

        // capture table name so we can combine column definitions
        TableReference table = null;
        // load() needs the query and the iterator, which only the query constructor plus
        // setIterator provide.
        if (query.getSource().getTableRef() != null) {
            table = query.getSource().getTableRef().getTable();    
        }
        else if (query.getType() == 4) {
            table = new TableReference(query.getSource().getName());   
        }
        if (table == null) {
            // fall back to a placeholder table
            table = new TableReference("DUMMY");
        }
        
        // save rows for post-processing, and find the table name
        List<ParamMap> schemaRows = new ArrayList<ParamMap>();
        rows = new ArrayList<ParamMap>();
        
        boolean includeSchema = this.includeSchema;
        String tableName = null;        
        while (!iterator.isFinished() && iterator.hasMore(-1)) {
            ParamMap dataRow = iterator.next();
            if (includeSchema && dataRow.getValue("@isschema") != null) {
                if (tableName == null) {
                    tableName = dataRow.getValue("TableName");
                }    
                schemaRows.add(dataRow);
            }
            else {
                // schema rows end at the first data row
                if (includeSchema && schemaRows.size() > 0) {
                    includeSchema = false;
                }
                rows.add(dataRow);
            }    
        }

        // create Qb-style columns for SELECT.        
        if (StringUtils2.isBlank(tableName)) {
            // A blank table name falls back to the query's table, or to "DUMMY" when the query
            // names none.
            tableName = table.getTableName();
        }
        columns = buildColumns(executor.getConnection(), tableName, schemaRows);
    }       

    // capture the next token from a result item
    private void captureNextLink(DataItem item) throws QbException3 {
        // Each source fetches at most one next page. A link equal to this page's own token is
        // ignored, so a page that points at itself does not refetch.
        if ((nextPage == null) && (item != null)) {
            String nextLink = item.getAttribute(NEXT_ROWS_KEY); 
            if (nextLink != null && !nextLink.equals("") && (nextToken == null || !nextLink.equals(nextToken))) {
                fetchNextPage(nextLink);
            }
        }
    }

    // execute a request for the next page of data
    private void fetchNextPage(String token) throws QbException3 {
        try {
            if (pageListener != null) {
                pageListener.beforePage();
            }
            // The properties are copied so the token goes only into the request for the next page,
            // not into this page's table.
            Hashtable props = copyProperties(properties);
            props.put(NEXT_ROWS_KEY, token);   // set the rows@next property

            nextPage = executor.createPage(query, parameters, 0, source, props, mode, CallType.CALL_TABLE_DATA);
            // The new page records its token, which makes its getIterator non-null and lets it
            // ignore the same link.
            nextPage.nextToken = token;
        }
        catch (Exception e) {
            log("Error: " + StringUtils2.describe(e), 0);
            throw new QbException3("", EncodingException.wrap(e));
        }
    }

    private void log(String msg, int mode) {
        ConnectionOwner connection = executor.getConnection();
        if (connection instanceof BaseConnection) {
            ((BaseConnection)connection).log(msg, mode);
        }
    }

    // get the column descriptions (must have consistent columns)
    private static ColumnInfoList buildColumns(ConnectionOwner connection, String tableName, List<ParamMap> dataRows) throws QbException3 {
        if (dataRows != null && dataRows.size() > 0) {
            SysScriptConnection sysScript = new SysScriptConnection(null);
            sysScript.setConnection(connection);

            // The columns are matched to the schema rows by index, one column per row.
            ColumnInfo[] overrideColumns = sysScript.buildColumns(tableName, dataRows, false);            
            ColumnInfo[] columns = new ColumnInfo[overrideColumns.length];
            for (int i = 0; i < overrideColumns.length; i++) {
                ColumnInfo overrideColumn = overrideColumns[i];
                ParamMap dataRow = dataRows.get(i);
                String name = dataRow.getValue("BaseColumnName");
                if (name == null) {
                    // fall back to the column's own name
                    name = overrideColumn.getName();
                }
                // BaseColumnName takes precedence over the name the built column carries.
                columns[i] = new ColumnInfo(i, overrideColumn.getType(), overrideColumn.getSize(), name, overrideColumn.getFlags(), overrideColumn);
            }
            return new ColumnInfoList(columns);
        }
        else {
            // return an empty column list
            return new ColumnInfoList(new ColumnInfo[0]);    
        }
    }
    
    private static Hashtable copyProperties(Hashtable props) {
        if (props == null) {
            return new Hashtable();
        }
        else {
            Hashtable newProps = new Hashtable();
            Enumeration enumer  = props.keys();
            while (enumer.hasMoreElements()) {
                Object key = enumer.nextElement();
                newProps.put(key, props.get(key));
            }
            return newProps;
        }
    }
    
    // captures the next link
    class NextLinkVisitor implements ItemVisitor {
        private PagedSource owner;
        
        public NextLinkVisitor(PagedSource owner) {
            this.owner = owner;    
        }
        
        @Override
        public void visit(RequestContext item, DataItem dataItem) throws QbException3 {
            owner.captureNextLink(dataItem);   
        }
    }

    // ---------------------------------------------------------------- other names

    /** With QueryPassthrough the schema rows of the result are read as the columns. */
    public void setPassthrough(boolean passthrough) {
        setIncludeSchema(passthrough);
    }

    public int size() throws QbException3 {
        return getRowCount();
    }

    public long getStartTime() {
        return getTimestamp();
    }

    public void setStartTime(long timestamp) {
        setTimestamp(timestamp);
    }

    /** The columns the schema rows of the result give. */
    public ColumnInfoList getSchema() throws QbException3 {
        return getColumns();
    }

    public void register(Connection2 pageListener) {
        setPageListener(pageListener);
    }

    public PreparedQuery getQueryInfo() {
        return getQuery();
    }

    /** This page when it continues a result (it has a page token), null for the first page. */
    public PagedSource getIterator() {
        // A first page has no token and returns null here.
        return nextToken == null ? null : this;
    }

    /** The token this page was read with. */
    public String getPageToken() {
        return getNextToken();
    }
}
