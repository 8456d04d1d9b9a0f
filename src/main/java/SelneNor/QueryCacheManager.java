package SelneNor;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * <code>QueryCacheManager</code> caches query results in a SQLite database,
 * one instance per identifier, and tracks the cached tables.
 */
class QueryCacheManager
{
	/**
	 * One manager per identifier. Entries are added here and never removed.
	 */
	private static final Hashtable<String,QueryCacheManager> instances;
	static {
    	instances = new Hashtable<String,QueryCacheManager>();
	};

	// operational modes
    public static final int MODE_PLAIN = 0;
    /**
     * Actions and modes share one number space. dispatch treats 1 as a drop, so no mode may use 1.
     */
    private static final int ACTION_DROP = 1;
    public static final int MODE_CACHED = 2;
    public static final int MODE_REFRESH = 3;

	/**
	 * Until setFixedLimit is called, the limit comes from the connection's getQueryCacheSize.
	 */
	private boolean useProviderLimit = true;
	private int fixedLimit = -1;
	/**
	 * Serializes every drop and fetch through dispatch. tables is a Hashtable, so unlocked readers
	 * still see each call atomically.
	 */
	private final Object lock = new Object( );
	private Hashtable<String,CacheEntry> tables = new Hashtable<String,CacheEntry>( );
	private CacheTracker tracker = null;
	private CacheSession connection = null;

	private QueryCacheManager () throws Exception {
	    this.tracker = new CacheTracker ( this );
	}
    
    /**
     * Returns the instance that was previously associated with the 
     * specified identifier.
     * @param identifier identifier representing a cached instance
     * @return object instance if it was previously instantiated, {@code null}
     * if one was not located
     */
	public static QueryCacheManager getInstance (String identifier) {
		// Never creates an instance and returns null for an unknown identifier.
		synchronized ( QueryCacheManager.instances ) 
		{
		    return (QueryCacheManager.instances.get( identifier ));
		}
    }
	
    public void setFixedLimit( int value )
    {
		this.fixedLimit = value;
		this.useProviderLimit = false;
    }

	/*--------------------------------------------------------------*
	 * 
	 * construction and allocation operations
	 *  
	 *--------------------------------------------------------------*/
	public static QueryCacheManager getOrCreate ( String identifier ) throws Exception 
	{
		// Check and insert share the lock, so concurrent callers get the same instance.
		synchronized ( QueryCacheManager.instances ) {
		    if ( QueryCacheManager.instances.containsKey( identifier ) )
		        return instances.get( identifier );
		    else {
		        QueryCacheManager instance = new QueryCacheManager();
		        QueryCacheManager.instances.put( identifier, instance );
		        return ( instance );
		    }
		}
	}
	
	/**
	 * Drop failures are ignored because only a cached copy is lost.
	 */
	public void dropTable ( String name ) {
	    try {
	        this.dispatch( QueryCacheManager.ACTION_DROP, name );
	    } catch( Exception exc ) {
	        // dont throw error since this only removes a cached artifact
	    }
	}
	
	/**
	 * Method gets the table names in the cache
	 * @return the table names in the cache
	 */
	public String[] getTableNames( ) {
        // Lowercased names, copied at the time of the call.
        List<String> list = new ArrayList<String>( );
        Enumeration<String> keys = this.tables.keys();
        while ( keys.hasMoreElements() )
            list.add ( keys.nextElement() );
        return list.toArray ( new String[list.size()] );
	}

	/**
	 * Method gets the table in the cache
	 * @param value table name
	 * @return cache table information
	 */
	public CacheEntry getEntry( String value )
	{
		return (this.tables.get ( value.toLowerCase() ));
	}

	public ResultCursor execute( DataQuery statement ) throws Exception {
	    return ( this.executeMode ( QueryCacheManager.MODE_PLAIN, statement ));
	}
	
	public ResultCursor executeMode( int mode, DataQuery statement )
	    throws Exception
	{
		// A pending request holding values for any feature name bypasses the cache. Null means the
		// caller must run the query elsewhere.
		if ( this.hasRelatedRows ( statement ) )
			return ( null );
		
		// otherwise, try to check data...
		Object output = this.dispatch ( mode, statement );
		if ( output == null )
			return ( null );
		return ((ResultCursor)output);
	}
	
	/**
	 * Method to determine if query may be affected by pending updates
	 * @return true if there are related updates, false otherwise
	 */
	private boolean hasRelatedRows( DataQuery stmt )
	{
		boolean result = false;
		PagedRequestBase inputQuery = stmt.getQuery().getPendingRequest();
		if ( inputQuery != null )
		{
			String[] cols = stmt.getConnection().getCapabilities().getFeatureNames();
			for ( String col: cols )
			{
				CloneableList list = inputQuery.lookup( col, null );
				if ( list != null && list.size() > 0 )
				{
					result = true;
					break;
				}
			}
		}
		return ( result );
	}
	
	public boolean isCached( String tableName ) {
		return ( this.tables.containsKey( tableName.toLowerCase() ) );
	}
	
	/**
	 * Returns false without a cache connection or a pending request. Otherwise true only when rows
	 * were cached.
	 */
	private boolean tryCached( int mode, DataQuery statement, int limit ) throws Exception {
		// make sure the connection was established...
		if (this.connection == null)
			return false;
		
		Query req = statement.getQuery();
	    // query contexts are only applicable to pending requests...
		if ( req.getPendingRequest() == null )
			return ( false );
	    
	    try
	    {
	        // Each operation opens the session and releases it in its own finally. Only
	        // closeConnection shuts it down.
	        this.connection.open ( );
	            
    		// build a cache query...
    		String tableName = req.getPendingRequest().getTable().getName();
    		String source = null;
    		List<TypedParameter> deferredParms = null;
    		// CACHED and REFRESH cache the statement itself with its parameters. PLAIN truncates
    		// and caches the whole table.
    		if ( mode == QueryCacheManager.MODE_CACHED ||
    		     mode == QueryCacheManager.MODE_REFRESH )
    		{
    			source = "CACHE " + 
    				SqlBuilder.create ( ).toSql( req.getStatement() ); 

    			// pass the statement parameters along with the cache query
    			deferredParms = statement.getParams();
    		}
    		else
    			source = "CACHE WITH TRUNCATE SELECT * FROM [" + tableName + "]";
    		
    		// attempt to define the cache...
    		Query cacheQuery = Query.parse( source );
    		ResultCursor cursor = null;
    		int rowsAffected = 0;
    		try
    		{
        		DataCache cache = statement.getConnection().getMetadataCache( );
        		// REFRESH uses a cached select, and every other mode uses a cached update.
        		if ( mode == QueryCacheManager.MODE_REFRESH )
        		    cursor = cache.executeCachedSelect( null, this.connection, 
        		                                        (TransactionRequest) cacheQuery.getStatement(), deferredParms);
        		else
        		    cursor = cache.executeCachedUpdate( null, this.connection, 
        		                                        (TransactionRequest) cacheQuery.getStatement(), deferredParms );
		        rowsAffected = cursor.getAffectedRows( );
    		}
    		finally
    		{
                // The cursor is closed even when caching fails, and close errors are ignored.
                if ( cursor != null )
                {
                    try { cursor.close (); }
                    catch( Exception ex ) {  }
                }
    		}
	            
    		// if no rows cached, drop the table now...
    		if (rowsAffected <= 0)
    		{
    			// An empty result drops the table so the next call tries again.
    			this.dropCachedTable ( tableName );
    			return ( false );
    		}
    		else
    		{
        		// succeeded, update state...
        		this.register( tableName, limit );
        		return true;
    		}
	    }
	    finally
	    {
            // ensure this connection is released...
            try { if ( connection != null ) connection.release(); }
            catch (Exception exc) { }	        
	    }
	}
    
    private void register( String tableName, int originalLimit ) { 
        this.tables.put( tableName.toLowerCase(), new CacheEntry( originalLimit ) );
        this.tracker.start ();
    }
    
	/**
	 * Any action other than ACTION_DROP is passed on as a cache mode.
	 */
	private Object dispatch( int action, Object parameter ) throws Exception
	{
	    Object result = null;
		synchronized( this.lock ) {
            switch( action )
            {    
                case ACTION_DROP:
                {
                    this.dropCachedTable( (String)parameter );
                    break;
                }
                
                default:
                    result = this.fetchCached( action, parameter );
                    break;
            }
		}
		return ( result );
	}
    
    /**
     * Returns null when preparation fails or the cached read throws. A connection failure in
     * prepareCache propagates as an exception.
     */
    private Object fetchCached ( int mode, Object parameter ) throws Exception {
		ResultCursor retval = null;
		
		DataQuery statement = (DataQuery)parameter;
		Query request = statement.getQuery();
		
		// save off the table name...	        
		String tableName = request.getPendingRequest().getTableName();
	    BaseConnection connect = statement.getConnection();

		// prepare the cache...
        if ( this.prepareCache( statement, mode ) == false )
            return null;

		try {
            this.connection.open ( );
            
            // convert existing request to a select string in the native dialect...
    		String sql = SqlBuilder.forDialect( "Sqlite" ).toSql( request.getStatement() );
            
    		// execute the statement as usual, but issue the statement
            // against this connection.
    		ResultSet rs = this.connection.executeQuery( sql, 
    			statement.getMaxRecords(), statement.getParams() );
		
    		ResultSetSchema metaData = new ResultSetSchema( connect, 
			    this.connection, rs, tableName );
		
        	// create a results list now from the result set data.
    		List results = DataCache.resultSetToRows( rs, connect );
		
    		// attach the schema to the statement
    		request.getStatement().setSchema ( metaData );
		
        	// create a results object for the result list we just created
		    retval = ( results == null ) 
                ? null 
                : new QueryResultSet( results, request.getStatement(), connect, statement );
		} 
		catch ( Exception exc ) {
		    // remove it from the cache...
		    this.dropCachedTable ( tableName );
		    retval = null;
		} finally {
            // ensure this connection is released...
            if (this.connection != null)
    		    this.connection.release(); 
		}
		return (retval);
	}
	
	/**
	 * Only tracked tables are dropped. A failed DROP resets the connection, which clears every
	 * tracked table.
	 */
	private void dropCachedTable ( String tableName ) {
		// make sure the connection was established...
		if ( this.connection == null )
			return;

		if ( this.tables.containsKey( tableName.toLowerCase( ) ) ) {
			try {
	    		String sql = "DROP TABLE [" + tableName + "]";
	    		this.connection.executeUpdate( sql, (List) null );
			} catch ( Exception exc ) {
			    // the drop failed, so reset the cache connection
				this.closeConnection( );
			}
			
			// The entry is removed even when DROP failed.
			this.tables.remove( tableName.toLowerCase( ) );
		}

		// see if we need to close the connection and file
		if ( this.tables.size( ) <= 0 )
			this.closeConnection( );
	}
    
    /**
     * Drops a stale cached table and caches the statement's table
     */
    private boolean prepareCache( DataQuery statement, int mode )
        throws Exception 
    {
		PagedRequestBase pcxTemp = statement.getQuery().getPendingRequest();
	    BaseConnection connect = statement.getConnection();
	    DataCache meta = connect.getMetadataCache ( );
	    
	    // get appropriate limit based on property...
	    int limit = ( this.useProviderLimit )
	        ? meta.getQueryCacheSize ()
	        : this.fixedLimit;
		    
	    // if we are already in the db, reuse the table unless it is stale
	    if ( mode == QueryCacheManager.MODE_PLAIN &&
	         this.isCached(pcxTemp.getTableName()))
	    {
	        CacheEntry container = 
	            this.getEntry ( pcxTemp.getTableName() );
	        
	        // if the container is valid then return
	        if ( !container.isStale ( limit ) )
                return ( true );
	        
            // otherwise drop the table...
            this.dropCachedTable ( pcxTemp.getTableName() );
	    }
		
	    // determine the location where we will store our
	    // cached data...
	    String storagePath = 
	        connect.getProperty( "QueryCacheLocation" );
	    // Without QueryCacheLocation the cache is in-memory SQLite and lasts only as long as the
	    // connection.
	    if ( storagePath == null || 
	         storagePath.length() <= 0 )
	        storagePath = ":memory:";
	    
		try {
	        // One connection serves all tables. Its owner is the connection that first created it.
	        if ( this.connection == null )
    	    {
                this.connection = new CacheSession( 
                    "org.sqlite.JDBC", "jdbc:sqlite:" + storagePath );
    	        this.connection.open ( );
    	        this.connection.owner = connect;
    	    }
		} catch (Exception exc) { 
		    // close down our internal connection
		    this.closeConnection( );
		    
		    // report the error
	        throw ( ErrorFactory2.createException ( "ConnectionException",
	        		"Unable to establish a connection. The following drivers are supported with QueryCache: [{0}].", 
	        		new Object[] { "org.sqlite.JDBC" } ) );
		}

		// attempt to cache the table...
		return ( this.tryCached( mode, statement, limit ) );
    }
	
	/**
	 * Shutdown errors are ignored. All entries are cleared because their tables lived in this
	 * connection.
	 */
	private void closeConnection( ) {
		// close the connection...
		try { if ( this.connection != null ) this.connection.shutdown( ); }
		catch ( Exception exc ) { }

		this.connection = null;
		this.tracker.stop( );
		this.tables.clear( );
	}
}
