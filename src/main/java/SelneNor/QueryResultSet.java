package SelneNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A result set read one block of rows at a time. Blocks come either from a query cursor
 * (nextFromSource) or from a chain of PagedSource pages (nextPage). rowIndex is local to the
 * current block, and rowOffset counts the rows in earlier blocks.
 */
class QueryResultSet extends AbstractResultSet implements Connection2 {
    /**
     * The current record set.
     */
    protected java.util.List<ParamMap> rows;
    
    /**
     * The object that provides the set of rows.
     */
    private PagedSource pageSource;
    
    /**
     * A query cursor object allowing the driver to page through the result by multiple
     * requests to QuickBooks.
     */
    private PagingState queryCursor;

    /**
     * An array describing the column bindings.
     */
    private ColumnBinding [] columns;
    
    /**
     * How many rows to limit the QuickBooks request to.
     * If set to -1, there is no limit on the number of rows.
     */
    private int maxRows = -1;
    
    /**
     * Used for paging - if this value is not 0, then in getRow, the row returned
     * will be the one in the record list we are pointing to plus the rowOffset.
     * This is needed because when we page through data, we limit the size of the
     * row list we get, so in effect we "forget" old records.
     */
    private int rowOffset = 0;
    
    /**
     * This private member specifies if this is a trial version of the driver.
     * If it is set to not -1, then all string columns will show N/A-Trial Version
     * after the given number of rows has been returned.
     */
    private int trialRowLimit = -1;

    /**
     * The format used when date and timestamp values are returned as strings.
     */
    private String dateFormat;
    
    /**
     * -1 until next() has been called. After that it indexes into the current block only.
     */
    protected int rowIndex = -1;

    /**
     * In scrollable result sets, we need to keep all the blocks that we have
     * moved through.
     * So we use a list and add a new block to it as needed, moving from one to
     * the other when moving forward and backwards. The column array and record
     * list members always hold the current block.
     */
    private java.util.List<RowBlock> blocks;
    /**
     * Position of the current block in blocks. It is incremented on every block change even when
     * blocks is null.
     */
    private int blockIndex = 0;
    
    /**
     * The listeners that this result set notifies.
     */
    protected List<Connection2> listeners = new ArrayList<Connection2>();

    private boolean unqualified;
    private boolean useFullName;
    private boolean paged;

    public QueryResultSet() { }
    
    public QueryResultSet(List<ParamMap> rows, ResultSink3 descriptor, BaseConnection creator, DataQuery query) throws Exception {
    	this(rows, descriptor, creator, query, -1, false, false, true);
    }

    /**
     * Create a new QueryResult object
     * @throws Exception
     */
    public QueryResultSet(List<ParamMap> rows, ResultSink3 descriptor, 
                BaseConnection creator, DataQuery query, int maxRows,
                boolean scrollable, boolean unqualified, boolean useFullName) throws Exception {
        super(descriptor, creator, query);

        this.rows = rows;
        this.maxRows = maxRows;

        // The trial row limit is taken from creator.logLevel. With no creator it is -1 and nothing
        // is masked.
        trialRowLimit = (creator == null ? -1 : creator.logLevel);
        dateFormat = (creator == null ? null : creator.getProperty("DateTimeStringFormat"));
        
        this.unqualified = unqualified;
        this.useFullName = useFullName;

        buildColumns();

        // Blocks are kept only when scrollable and a creator exists. Otherwise each fetched page
        // replaces the previous one and cannot be revisited.
        if (creator != null && scrollable) {
            blocks = new ArrayList<RowBlock>();
            blocks.add(new RowBlock(columns, rows));
        }
        
        paged = false;
    }
    
    QueryResultSet(PagedSource source, ResultSink3 descriptor, 
            BaseConnection creator, DataQuery query, int maxRows,
            boolean scrollable, boolean unqualified, boolean useFullName) throws Exception {
    	super(descriptor, creator, query);
    	
    	pageSource = source;
    	// Registration happens before the first page's rows are read.
    	pageSource.register(this);
    	rows = pageSource.getRows();
    	
        this.maxRows = maxRows;
    	
        trialRowLimit = (creator == null ? -1 : creator.logLevel);
        dateFormat = (creator == null ? null : creator.getProperty("DateTimeStringFormat"));
        
        this.unqualified = unqualified;
        this.useFullName = useFullName;
    	
        buildColumns();

        if (creator != null && scrollable) {
            blocks = new ArrayList<RowBlock>();
            blocks.add(new RowBlock(columns, rows));
        }

        paged = true;
    }
    
    @Override
    public void addListener(Connection2 listener) {
    	// Null and duplicate listeners are ignored, so each listener is notified once per page
    	// request.
    	if (listener == null)
    		return;
    	
    	if (listeners.contains(listener))
    		return;
    	
    	listeners.add(listener);
    }

    @Override
    public boolean previous() throws Exception {
        if (rows == null) 
           return false;

        // Moves only inside the current block. At a block's first row it returns false even when
        // earlier blocks are stored.
        if (rowIndex > 0) {
            rowIndex--;
            return true;
        } else
            return false;
    }

    /**
     * Advance to the next row in the result set
     * @return true if we have moved to a valid row, false if we did not
     */
    @Override
    public boolean next() throws Exception {
    	if (paged) {
    		return nextPage();
    	} else {
    		return nextFromSource();
    	}
    }

    @Override
    public boolean absolute(int row) throws Exception {
        // absolute(-1) rewinds to the first stored block when blocks exist. Without blocks only
        // the counters reset, and rows stay the current block.
        if ((blocks != null) && (row == -1) && (blocks.size() > 0)) {
            columns = blocks.get(0).columns;
            rows = blocks.get(0).rows;

            blockIndex = 0;
            rowOffset = 0;
            rowIndex = -1;
        } else if (row == -1) {
            blockIndex = 0;
            rowOffset = 0;
            rowIndex = -1;
        }

        // The target is made local to the current block. For example, with rowOffset 100, row 105
        // gives rowIndex 5, while row 50 gives -50 and throws.
        row = row - rowOffset;

        if ((row < -1) || (row >= rows.size())) {
            throw new QbException3("QueryResultSet", 
                    ErrorFactory2.getMessage("Index out of range: The index must be between 1 and {0}.", 0, rows.size()));
        }

        this.rowIndex = row;
        return true;
    }

    @Override
    public void reset() throws Exception{
        columns = null;
        rows = null;
        rowIndex = -1;
        rowOffset = 0;
        blocks = null;
        blockIndex = 0;
        // After reset, maxRows is back to -1, meaning no limit.
        maxRows = -1;
        super.reset();
    }

    @Override
    public int getRow() throws QbException3 {
        // Absolute zero-based position, -1 before the first next(). For example, rowOffset 100 and
        // rowIndex 4 give 104.
        return rowOffset + rowIndex;
    }

    @Override
    public AbstractResultSet copy() throws Exception {
        QueryResultSet ret = new QueryResultSet();
        copyTo(ret);
        return ret;
    }

    /**
     * @return The maximum number of rows this result set should return. If equal to -1, then no limit.
     */
    @Override
    public int getMaxRows() {
        return maxRows;
    }

    @Override
    public void notifyListeners() throws Exception {
    	for (int i = 0; i < listeners.size(); i++) {
    		listeners.get(i).notifyListeners();
    	}
    }
    
    @Override
    protected void copyTo(AbstractResultSet dest) {
        // rows, columns and blocks are shared by reference, so pages appended through one copy
        // appear in the other. paged, pageSource and listeners are not carried over, so the copy's
        // next() takes the cursor path.
        QueryResultSet aRet = (QueryResultSet)dest;

        aRet.maxRows = maxRows;
        aRet.rows = rows;
        aRet.queryCursor = queryCursor;

        aRet.columns = columns;
        aRet.rowIndex = rowIndex;
        aRet.rowOffset = rowOffset;
        aRet.blocks = blocks;
        aRet.blockIndex = blockIndex;

        super.copyTo(dest);
    }

    /**
     * Fetch the value of the given column
     * @param column the column to fetch the value of
     * @param sqlType which data-type to return the value as
     * @param length if the type is varchar, the length of the column
     * @return the converted value
     * @throws java.lang.Exception on any error in type conversion
     */
    @Override
    protected Object convertValue(int column, int sqlType, int length) throws Exception {
        ExpressionHolder expr;

        if(rowIndex == -1)
           throw new QbException3("CBaseResultSet", 
                   ErrorFactory2.getMessage("You must iterate through the result set and check for the next row before reading from it."));

        expr=resultSink.getColumns().get(column).getBinding();

        // A column with no binding, or a missing row, reads as null.
        if (expr == null || rows == null || rows.get(rowIndex)  == null) 
           return null;

        ColumnBinding columnBind = columns[column];

        String rawData = null;

        ParamMap row = rows.get(rowIndex);

        // Values come from the row's value vector when the column was found in the column map. A
        // vector too short for the index leaves rawData null.
        if(columnBind.columnIndex > -1)//is in column list
        {
            Vector rowList = ((HtcResult)row).getValues();

            if (rowList.size() > columnBind.columnIndex) {
               rawData = (String)rowList.get(columnBind.columnIndex);

               // trial versions mask string values past the row limit
               if(trialRowLimit != -1 && sqlType == Types.VARCHAR && rowIndex >= trialRowLimit){
                  rawData = "N/A-Trial Version";
               }
            }
        } else // get it from the orig doc
           if (!row.hasColumnMap()) {
              rawData = ((HtcResult)row).getDocument().getValue(columnBind.descriptor,true);
           }

        // A formula result is returned as-is only when its function's return type equals the
        // requested type. With no function, dataType stays -1 and the result always goes through
        // its string form.
        if (expr.formula != null && expr.useFormula) {//it is auto fetched value
           try {
              int dataType = -1;
              if (expr.formula.getFunction() != null)
                 dataType = expr.formula.getFunction().getReturnType();

              Object ret = expr.formula.evaluate(row);

              if(dataType == sqlType)
                 return ret;

              rawData = DbUtilities.toStringValue(ret);
           } catch (Exception e) {
              throw new QbException3("", EncodingException.getMessage(e));
           }
        } else if (expr.constant != null && expr.hasConstant) {
        	rawData = expr.constant.asString((String)null);
        }

        try {
            // A string requested from a DATE or TIMESTAMP column is parsed as that type, then
            // formatted with DateTimeStringFormat.
            if(sqlType == Types.VARCHAR && this.dateFormat != null) {//this is string, and has a date format
                ColumnInfo outerMost = expr.getColumn();
                if(outerMost != null) {
	            	int outerType = outerMost.getSqlType();
	
	            	//if is there datetime inside, format it
	                if(outerType == Types.DATE ||  outerType == Types.TIMESTAMP) 
	                    return ((DateFormatter2)DbUtilities.convertValue(rawData, outerType, length)).format(this.dateFormat);
                }
            } else if(sqlType == Types.DATE ||  sqlType == Types.TIMESTAMP) {
            	// A DATE or TIMESTAMP request against a DATE or TIMESTAMP column returns the
            	// column's own type. For example, asking DATE of a TIMESTAMP column yields a
            	// timestamp.
            	ColumnInfo outerMost = expr.getColumn();
            	if (outerMost != null) {
            		int outerType = outerMost.getSqlType();
            		
            		//if there is a date or timestamp inside, return it in its original type
            		if (outerType == Types.DATE ||  outerType == Types.TIMESTAMP) {
            			return DbUtilities.convertValue(rawData, outerType, length);
            		}
            	}
            }
            
            return DbUtilities.convertValue(rawData, sqlType, length);
        } catch (Exception e) {
        	// For types where nullOnConversionError holds, a failed conversion is logged at level
        	// 0 and read as null.
        	if (nullOnConversionError(sqlType)) {
        		if (connection != null) 
            	    connection.log(EncodingException.getMessage(e), 0);
        		
         		return null;
        	} else {    
        		throw e;
        	}
        }
    }

    List<ParamMap> getRows() {
    	return this.rows;
    }
    void setRows(List<ParamMap> rows) {
    	this.rows = rows;
    }

    /**
     * @return the number of rows in the current block
     */
    @Override
    public int getRowCount() {
        // Counts the current block only, not the whole result.
        return (this.rows == null ? 0 : this.rows.size());
    }

    
    @Override
    PagingState getQueryCursor() {
		return queryCursor;
	}

	@Override
	void setQueryCursor(PagingState queryCursor) {
		this.queryCursor = queryCursor;
	}

	/**
     * Update the columns array
     */
    protected void buildColumns() throws QbException3 {
        // Binds each sink column to an index in the row vector when the first row carries a column
        // map. Otherwise it binds a descriptor for reading the original document. Empty or null
        // rows take the descriptor path.
        java.util.HashMap<String, Integer> colMap = null;

        if (rows != null && rows.size() > 0 && ((HtcResult)rows.get(0)).hasColumnMap())
            colMap = ((HtcResult)rows.get(0)).getColumnMap();

        if (resultSink == null) {
            columns = new ColumnBinding[0];
            return;
        }
        
        columns = new ColumnBinding[resultSink.getColumns().size()];
        String name, table;
        boolean namesQ = resultSink.isQualified();
        
        for(int i = 0; i < resultSink.getColumns().size(); i++)
        {
            ColumnBinding column = new ColumnBinding();
            ExpressionHolder expr=resultSink.getColumns().get(i).getBinding();

            if(colMap != null && expr.name != null)
            {
            	// Qualified lookups use the lowercased "table.name". For example, table Customer
            	// and name Name look up "customer.name". The exact expr.name is the fallback key,
            	// and a miss gives -1.
            	if (!unqualified && namesQ && expr.formula == null) {
            		table = useFullName ? expr.getColumn().getFullTableName() : expr.getColumn().getTableName();
                    name = (table + "." + expr.name).toLowerCase();
            	} else 
            		name = expr.name.toLowerCase();

                Object index = null;
            	if (colMap.containsKey(name)) {
            		index = colMap.get(name);
            	} else if (colMap.containsKey(expr.name)) {
            		index = colMap.get(expr.name);
            	}

        		if (index != null) {
                    column.columnIndex = ((Integer)index).intValue();
                } else {
                	column.columnIndex = -1;
                }
            } else { //else get path based on col value
                column.columnIndex = -1;

                if (namesQ) {
                	table= expr.getColumn().getTableName();
                	if (table == null) {
                		TableReference te = resultSink.getTable();
                		
                		if(te != null) {
                			table = te.getName();
                		}
                	}
                    name = table + "." + expr.name;
                } else {
                    name = expr.name;
                }

                if (name != null) {
                	name = StringUtils2.normalizeName(name, true);
                	
                	if (expr != null) {
	                    column.descriptor = PathJoiner.getDescriptor(name);
	                    if (column.descriptor == null) {
                            // retry the lookup with the adjusted column name
                    		expr.name = StringUtils2.normalizeColumnName( expr.name);
                    		column.descriptor = PathJoiner.getDescriptor(expr.name);
                            }
                	}
                }
            }

            columns[i] = column;
        }
    }
    
    private boolean nextFromSource() throws Exception {
        if (rows == null) return false;

        // Stays inside the current block without contacting the server.
        if (rowIndex < rows.size() - 1){//at least have more in current page, no bother request server any more
            rowIndex++;
            return true;
        }

        blockIndex++;

        // Stored blocks are replayed before any fetch, which is how a rewound scrollable set moves
        // forward again.
        if ((blocks != null) && (blockIndex < blocks.size())) {
            columns = blocks.get(blockIndex).columns;
            rows = blocks.get(blockIndex).rows;
            rowIndex = 0;
            return true;
        }

        Query aReq;
        long elapsedTime;
        
        // Without a cursor or a connection there is nothing more to fetch.
        if (queryCursor != null && connection != null) {
            aReq = queryCursor.getRequest();
            elapsedTime = queryCursor.getElapsedTime();
        } else
            return false;
        
        //Need to get more
        rowOffset += (rows == null ? 0 : rows.size());
        
        long current = System.currentTimeMillis();
        List<ParamMap> data = fetchRows();
        
        QuickBooksUtil.logPageSuccess(connection, queryCursor == null ? null : queryCursor.getQuery(), 
        		data.size(), current);
        
        // A null cursor after the fetch marks the last page, so the query total is logged here.
        if (queryCursor == null) {
        	if (statement != null)
        		elapsedTime = statement.startTime;
        	
        	QuickBooksUtil.logQueryExecuted(connection, aReq, 0, rowOffset + data.size(), elapsedTime);
        }
        
        // An empty page still replaces rows, so the set ends with an empty current block.
        if (data.size() == 0) {
        	rows = data;
            rowIndex = 0;
            
            return false;
        }
                
        rows = data;
        // Rebuilt because the column map is read from the first row of the new page.
        buildColumns();
        
        rowIndex = 0;
        if (blocks != null) {
            blocks.add(new RowBlock(columns, rows));
        }

        return true;
    }
    
    private boolean nextPage() throws Exception {
        if (rows == null) return false;

        if (rowIndex < rows.size() - 1) {//at least have more in current page, no bother request server any more
            rowIndex++;
            return true;
        }

        blockIndex++;

        if (blocks != null && blockIndex < blocks.size()) {
            columns = blocks.get(blockIndex).columns;
            rows = blocks.get(blockIndex).rows;
            rowIndex = 0;
            return true;
        }

        //Need to get more
        PagedSource nextPage;
        rowOffset += (rows == null ? 0 : rows.size());
        
        nextPage = pageSource.getNextPage();
        // A null or empty next page ends the data. rows stay as the last page.
        if (nextPage == null || nextPage.getRowCount() <= 0)  {
        	//all data fetched
            rowIndex = 0;
            return false;
        } else {
        	pageSource = nextPage;
        	rows = pageSource.getRows();
        	// Runs after rowOffset has been advanced, so the logged total includes earlier pages.
        	reportProgress();
        	
            buildColumns();
            rowIndex = 0;
            if (blocks != null) { 
                blocks.add(new RowBlock(columns, rows));
            }
            
            return true;
        }
    }
    
    private List<ParamMap> fetchRows() throws QbException3 {
    	if (queryCursor == null)
    		return new ArrayList<ParamMap>();
    	
        List<ParamMap> result;
        AbstractQueryExecutor svr=queryCursor.getExecutor();
        Query aReq=queryCursor.getRequest();
        PreparedQuery q=new PreparedQuery(aReq, 1);

        try{
           int flags=0;

           // flags becomes 4 when the request carries a skip-validation setting, and stays 0
           // otherwise.
           if(aReq!=null){
             if (aReq.getSkipValidation()!=null)
                 flags=4;
           }

           //before paging, notifies this result set listener
           for (int i = 0; i < this.listeners.size(); i++) {
        	   this.listeners.get(i).notifyListeners();
           }

           result = svr.execute(q, queryCursor.getTarget(), 0, queryCursor.getPageSize(), 
                   queryCursor.getIteratorId(), flags, CallType.CALL_TABLE_DATA);
           
           // The next cursor is built from the page's last row. An empty page resets the
           // executor's paging state and nulls the cursor, which nextFromSource reads as the final
           // page.
           if(result.size()>0)
           {
              queryCursor=svr.nextCursor(result.get(result.size()-1), 
                      queryCursor.getIteratorId(), queryCursor.getPageSize(), q, queryCursor.getTarget(),
                      queryCursor.getElapsedTime());
           } else {//reset paging status to none at this point
            svr.resetPagingState();
            queryCursor = null;
           }
        }catch(Exception e){
           connection.log("Error: " + StringUtils2.describe(e), 0);
           throw new QbException3("", EncodingException.getMessage(e));
        }

        return result;
    }
    
    private void reportProgress() {
    	if (pageSource != null) {
    		int count = 0;
    		try {
        		count = pageSource.getRowCount();
    		} catch (Exception e) {
    			//ignore
    		}

    		PagedSource next = pageSource.getNextPage();
    		String nextQuery = null;
    		long elapsedTime = 0L;

    		if (next != null)
    			nextQuery = next.getNextToken();
       		
    		QuickBooksUtil.logPageSuccess(connection, nextQuery, count, pageSource.getStartTime());
            
            // A missing next page or next token marks the final page. The query total logged is
            // rowOffset plus this page's count.
            if (nextQuery == null) {
            	if (statement != null)
            		elapsedTime = statement.startTime;
            	QuickBooksUtil.logQueryExecuted(connection, pageSource.getQueryInfo().getDataRequest(), 0, 
            			this.rowOffset + count, elapsedTime);
            }
    	}
    }
    
    /**
     * Internal class used to hold data blocks when moving forwards and backwards
     * on a scrollable result set
     */
    class RowBlock {

        /**
         * The actual list of rows
         */
        public List<ParamMap> rows;

        /**
         * The column bindings for this block
         */
        public ColumnBinding [] columns;

        /**
         * Constructor for the RowBlock  class
         * @param columns the array to set
         * @param rows the rows of the block
         */
        public RowBlock(ColumnBinding [] columns, List<ParamMap> rows) {
            this.columns = columns;
            this.rows = rows;
        }

    }
    
    /**
     * Internal class that binds a result column either to an index in the row values
     * or to a descriptor used to read the value from the original document.
     */
    class ColumnBinding
    {

        /**
         * The index in the row to the row vector for this column.
         * If the index is -1 then the column is missing.
         */
        public int columnIndex;

        /**
         * If the columnIndex value is not present, this object will be assigned so we can 
         * get the proper value direcly from the orig doc.
         */
        public AttrDescriptor descriptor;

        /**
         * Default Constructor
         */
        public ColumnBinding()
        {
        }
    }
}
