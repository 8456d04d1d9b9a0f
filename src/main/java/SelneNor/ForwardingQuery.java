/*
 * Wraps a delegate QbSession: most methods pass through when a delegate is set and otherwise
 * return a neutral result such as true, zero, an empty array or null. The constructor makes this
 * wrapper the delegate's context. setListener stores the connection that getCapabilities,
 * resolveAlias and the pending-request path of executeQuery rely on, so it must be called before
 * them. For a query with a pending request, executeQuery resolves aliases and binds parameters,
 * runs the delegate, groups the result columns by table, and wraps the cursor so that fields
 * resolve through that map.
 */
package SelneNor;

import java.util.Hashtable;
import java.util.List;

/**
 * <code>ForwardingQuery</code> forwards QbSession calls to a delegate
 * QbSession instance and resolves aliases in queries with a pending request.
 */
public class ForwardingQuery  implements QbSession
{
    protected QueryResult context;
    protected QbSession delegate;
    protected BaseConnection session;
    
    /**
     * A null delegate is allowed; each forwarding method checks for it.
     */
    public ForwardingQuery ( QbSession delegate ) 
    {
        this.delegate = delegate;
        
        // Registering this wrapper as the delegate's context lets the delegate reach back to it.
        if ( this.delegate != null )
            this.delegate.setContext ( this );
    }

    public void setContext( QueryResult context )
    {
        this.context = context;
    }

    public QueryResult getContext()
    {
        return this.context;
    }

    public void setListener( ConnectionOwner session )
    {
        // The owner is cast to BaseConnection, so any other ConnectionOwner type raises a
        // ClassCastException; the owner is also passed on to the delegate.
        this.session = (BaseConnection)session;
        if ( this.delegate != null )
            this.delegate.setListener ( session );
    }

    public ConnectorCapabilities getCapabilities()
    {
        // Reads capabilities from the stored connection rather than from the delegate, so
        // setListener must have been called first.
        return this.session.getCapabilities();
    }

    public boolean isConnected() throws Exception
    {
        if ( this.delegate != null )
            return this.delegate.isConnected();
        // With no delegate, the session reports itself as connected.
        return true;
    }

    public void setAutoCommit( boolean b ) throws Exception
    {
        if ( this.delegate != null )
            this.delegate.setAutoCommit ( b );
    }

    public void begin() throws Exception
    {
        if ( this.delegate != null )
            this.delegate.begin();
    }

    public void commit() throws Exception
    {
        if ( this.delegate != null )
            this.delegate.commit();
    }

    public void rollback() throws Exception
    {
        if ( this.delegate != null )
            this.delegate.rollback();
    }

    public int getTimeout() throws Exception
    {
        if ( this.delegate != null )
            return this.delegate.getTimeout();
        return 0;
    }

    public void setTimeout( int rows ) throws Exception
    {
        if ( this.delegate != null )
            this.delegate.setTimeout ( rows );
    }

    public String[] getTableNames() throws Exception
    {
        if ( this.delegate != null )
            return this.delegate.getTableNames();
        return new String[0];
    }

    public NamedParameters[] getSchemas( String catalog ) throws Exception
    {
        if ( this.delegate != null )
            return this.delegate.getSchemas ( catalog );
        return new NamedParameters[0];
    }

    public TableInfo[] getTables( String catalog, String tableName ) throws Exception
    {
        if ( this.delegate != null )
            return this.delegate.getTables ( catalog, tableName );
        return new TableInfo[0];
    }

    public TableInfo[] getViews( String catalog, String tableName ) throws Exception
    {
        if ( this.delegate != null )
            return this.delegate.getViews ( catalog, tableName );
        return new TableInfo[0];
    }

    public ColumnInfo[] getColumns( String catalog, String pattern, String table ) throws Exception
    {
        if ( this.delegate != null )
            return this.delegate.getColumns ( catalog, pattern, table );
        return new ColumnInfo[0];
    }

    public ProcedureInfo[] getProcedures( String catalog, String table ) throws Exception
    {
        if ( this.delegate != null )
            return this.delegate.getProcedures ( catalog, table );
        return new ProcedureInfo[0];
    }

    public ForeignKeyInfo[] getProcedureParameters( String catalog, String pattern, String name ) throws Exception
    {
        if ( this.delegate != null )
            return this.delegate.getProcedureParameters ( catalog, pattern, name );
        return new ForeignKeyInfo[0];
    }

    public ResultCursor executeQuery( PreparedQuery instance) throws Exception
    {
        // This single-argument form forwards to the delegate's execute and does no alias
        // resolution.
        if ( this.delegate != null )
            return this.delegate.execute ( instance );
        return null;
    }
    
	/**
	 * index carries behavior flags; BehaviorFlags.isDeferred on it decides whether parameters are
	 * bound here.
	 */
	public ResultCursor executeQuery(PreparedQuery instance, List<TypedParameter> parameters, int index) throws Exception
    {
        PreparedQuery newInstance = instance;
        Query queryInstance = instance.getQuery();
        Query resolvedQuery = queryInstance;
        // Only queries with a pending request are rewritten; any other query is passed to the
        // delegate unchanged.
        if ( queryInstance.getPendingRequest() != null )
        {
            resolvedQuery = this.resolveAlias( queryInstance );

            // bind the parameters now unless binding is deferred
            if ( !BehaviorFlags.isDeferred ( index ) )
                QuickBooksUtil.bindParameters ( resolvedQuery, parameters, 
                    Config.instance.getStrings ( ConnectionProperty.PreferredDateFormats, new String[0] ) );
            
            // The rebuilt prepared query keeps the original options but carries the alias-resolved
            // query.
            newInstance = new PreparedQuery( resolvedQuery, instance.getOptions() );
        }

        // execute the query...
        ResultCursor cursor = null;
        if ( this.delegate != null )
            cursor = this.delegate.executeQuery ( newInstance, parameters, index );
        // The statement comes from the original query, not from the resolved one.
        ResultSink3 statement = queryInstance.getStatement();
        
        // default context, used for columns without a table name
        TableReference firstContext = null;
        if ( statement != null )
            firstContext = statement.getDefaultContext();
        // A TableReference with an empty name stands in when the statement has no default context.
        if ( firstContext == null )
            firstContext = new TableReference( "" );

        // wrap the list of results if a pending request exists.
        if ( queryInstance.getPendingRequest() != null )
        {
            // -- build column cache for aliased fields --
            Hashtable<String,ColumnInfoList> tableFieldMap = new Hashtable<String,ColumnInfoList>();
            ColumnInfo[] metaData = cursor.getColumns();
            ColumnInfoList columns;
            // Each column is filed under a lowercased table key: an empty table name maps to the
            // default context's effective name, and a name that findContext recognises maps to
            // that context's effective name.
            for( ColumnInfo mId : metaData )
            {
                // must retrieve tablename and populate tablefield map...
                String table = mId.getTableName();
                if ( StringUtils2.isNullOrEmpty( table ) )
                    table = firstContext.getEffectiveName();
                else
                {
                    TableReference context = statement.findContext( table );
                    if ( context != null )
                        table = context.getEffectiveName();
                }
                table = table.toLowerCase();
                
                // The first column seen for a table creates its list, which is also registered
                // under the lowercased InternalTableName, so both keys share one list object.
                if( tableFieldMap.containsKey( table ) )
                    columns = tableFieldMap.get( table );
                else
                {
                    columns = new ColumnInfoList();
                    tableFieldMap.put( table, columns );
                 
                    // also register the list under the internal table name
                    String internalTableName = mId.getAttribute( "InternalTableName" );
                    if ( !StringUtils2.isNullOrEmpty ( internalTableName ) )
                        tableFieldMap.put( internalTableName.toLowerCase(), columns );
                }
                columns.add( mId );
            }
            
            // A raw pending request is rebuilt as a SELECT of its select list FROM its table and
            // reparsed, replacing both queryInstance and resolvedQuery.
            if ( queryInstance.getPendingRequest() instanceof RawPendingRequest )
            {
                // rebuild the query from the raw pending request...
                RawPendingRequest req = (RawPendingRequest)queryInstance.getPendingRequest();
                SqlBuilder builder = SqlBuilder.create( );
                builder.setStatement( (ResultSink3) new SelectStatement( null ) );
                builder.select( req.getSelectList() );
                builder.from( req.getTable() );
                
                queryInstance = resolvedQuery = Query.parse( builder.build() );
            }

            if ( resolvedQuery.getPendingRequest() != null &&
                resolvedQuery.getPendingRequest().needsRewrite() )
            {
                // The rewritten query is adopted only when it differs from the current one.
                Query newQuery = SelectRewriter.rewriteQuery ( queryInstance, cursor );
                if ( !newQuery.equals( queryInstance ) )
                    queryInstance = newQuery;
            }
            
            // resolve all fields/expressions
            ColumnFormulaMap resolver = new ColumnFormulaMap( this.session );
            // Fields are resolved against the per-table column map built above.
            resolver.resolve( queryInstance, tableFieldMap );
            
            // attach the column resolver to the statement
            SchemaColumnResolver source = new SchemaColumnResolver( session, resolver, 
                firstContext.getCatalogName(), firstContext.getSchemaName(), 
                firstContext.getEffectiveName(), tableFieldMap );
            // The schema must be attached before the cursor is wrapped, because the wrapper takes
            // this statement.
            queryInstance.getStatement().setSchema( source );
            
            // -- wrap original list --
            cursor = new WrapperResultSet( cursor, queryInstance.getStatement(), this.session, 
                    Config.instance.getBoolean( ConnectionProperty.SourceResolvesAliases, false ));
        }
        // Without a pending request the delegate's cursor is returned unwrapped, which is null
        // when there is no delegate.
        return cursor;
    }

    public void connect() throws Exception
    {
        // connect and disconnect map to the delegate's open and close.
        if ( this.delegate != null )
            this.delegate.open();
    }

    public void disconnect() throws Exception
    {
        if ( this.delegate != null )
            this.delegate.close();
    }

    public void testConnection() throws Exception
    {
        if ( this.delegate != null )
            this.delegate.testConnection();
    }
    
    public QbSession openSession() throws Exception
    {
        // Returns the delegate itself, which may be null.
        return this.delegate;
    }
    
    /**
     * Works on a clone so the caller's query stays untouched. It returns the clone, with
     * FixUniqueAlias set, only when resolve reports a change, and otherwise returns the original.
     */
    public Query resolveAlias ( Query query ) throws QbException3
    {
        Query pendingQuery = query;
        Query clone = query.clone();

        AliasContext awareContext = new AliasContext ( clone, 
            this.session.getFunctionRegistry(), this.getCapabilities() );
        try
        {
            if ( awareContext.resolve( clone ) )
            {            
                PropertyBag2 options = new PropertyBag2();
                options.put ( NormalizationRule.FixUniqueAlias, true );
                clone.setOptions( options.build() );
                
                // this is the modified query...
                pendingQuery = clone;
            }
        }
        catch ( Exception exc )
        {
            // Any failure during resolution surfaces as a QbException3 with the code
            // FuncAliasContext.
            throw new QbException3( "FuncAliasContext", StringUtils2.describe ( exc ) );
        }
            
        return pendingQuery;
    }
}
