/*
 * Serves queries against a single pseudo-table named DUAL, whose execution yields one row with a
 * DUMMY column holding X. prepareStatement resolves the target table, builds the table map and
 * formula map, rewrites the query when a table name and request exist, and installs a schema
 * resolver on the request. doExecute then connects and wraps a one-row list in a result set. The
 * column metadata is built once under a static lock and is shared by every instance.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DualTableSource extends DataQuery {

    private static List<ColumnInfo> dummyColumns;
	protected static Object LOCK = new Object();

    protected TableReference metadata;

    private ColumnFormulaMap dataSource;

    @Override
    protected void prepareStatement() throws Exception {
        super.prepareStatement();

        // Determine which table we're querying
        metadata = getTableReference();
        // Only a table named DUAL, in any case, produces an entry. Any other name gives an empty
        // map, which is what the formula map and resolver receive.
        parameterValues = buildTableMap("", "", metadata.getTableName(), null);
        
        dataSource = new ColumnFormulaMap(connection);
        // The map analyzes the query as written, before any rewrite below replaces it.
        dataSource.analyze(query, parameterValues);

        // Rewrite the query
        if (!StringUtils2.isNullOrEmpty(metadata.getTableName()) && query.getRequest() != null)
            replaceQuery(SelectRewriter.rewriteQuery(query, this));

        // create new resolver
        SchemaColumnResolver schemaResolver = new SchemaColumnResolver(connection, dataSource, metadata.getCatalogName(), metadata.getSchemaName(), metadata.getTableName(), parameterValues);

        // set new resolver
        query.getRequest().setColumnResolver(schemaResolver);
    }
    
    @Override
    protected ResultCursor doExecute() throws Exception {
        
        PagedRequestBase req = query.getRequest();

        connection.connect();

        // Create a cursor over a single dummy row
        List l = new ArrayList();
        // The single row's DUMMY value is the string X, which matches the one column declared in
        // buildDummyColumn.
        ParamMap r = PropertyBagFactory.create();
        r.put("DUMMY", "X");
        l.add(r);
        return new QueryResultSet(l, req, connection, this);
    }

    /**
     * Builds a Hashtable that maps table names to their columns; only the DUAL table is known.
     */
    protected Hashtable<String, ColumnInfoList> buildTableMap(String catalog, String workbook, String sheet, ArrayList<ColumnFilter> filters) throws Exception {
        Hashtable tables = new Hashtable();

        // The match ignores case and the key is stored in lower case, so DUAL, dual and Dual all
        // produce the key dual.
        if (sheet.equalsIgnoreCase("DUAL")) {
        	tables.put(sheet.toLowerCase(), buildDummyColumn(catalog, workbook, sheet.toLowerCase()));
        }

        return tables;
    }
    
	private ColumnInfoList buildDummyColumn(String catalog, String schema, String table) throws QbException3 {
  	    synchronized (LOCK) {
	        // Lazy initialization under the lock creates the list only once. The catalog, schema
	        // and table names from the first call are fixed into the shared column info for every
	        // later call.
	        if (dummyColumns == null) {
	            dummyColumns = new ArrayList<ColumnInfo>();
	            int ix = 0;
	            dummyColumns.add(MetadataUtils.newColumnInfo(catalog, schema, table, "DUMMY", "255", ix++, "string", false, true, null, "", "", "", false, null, false));
	        }
	    }

        // Each call returns a new list wrapper over a fresh array copied from the shared list.
        return new ColumnInfoList(dummyColumns.toArray(new ColumnInfo[dummyColumns.size()]));
    }
}
