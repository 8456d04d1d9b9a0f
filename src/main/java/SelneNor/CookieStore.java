package SelneNor;

import java.util.Vector;

/**
 * Cookies live in a shared cache. A typed name "type:id" is stored as "type___id" with the type
 * lowercased, and an untyped name is stored raw.
 */
class CookieStore extends SessionSource {

	public static final String COOKIE_PREFIX = "_cookies";
	private static final String SEPARATOR = "___";
	public String domainFilter = "*";
	private RecordSource cache = null;
	private RequestContext request = null;

	public CookieStore ( RequestContext request ) {
		// setup default type which is used to alias cookies in cache
		name = COOKIE_PREFIX;

		// setup cache manager
		cache = RequestContext2.get( );
		
		// note the request to help establish the filter...
		this.request = request;
	}

	/**
	 * Returns a new store over the same request with its own filter. This instance keeps its
	 * filter, and the cache flag is unused.
	 */
	public DataItem forDomain ( String value, boolean cache ) {
		CookieStore wrapper = new CookieStore ( this.request );
		wrapper.domainFilter = value;
		return ( wrapper );
	}
	
	public String getValue ( String identifier, boolean cache ) {
		// start off by setting the out strings to defaults
		String text = "";
		String intpIdentifier = identifier;
		String retVal = "";

		// next calculate the indexing values
		int index = identifier.indexOf( ':' );
		// Only the first colon splits. "Secure:SID" reads the key "secure___SID".
		if ( index != -1 ) {
			text = identifier.substring( 0, index ).toLowerCase( );
			intpIdentifier = identifier.substring( index + 1 );
		}

		// Both branches return "" rather than null when nothing is stored.
		if ( text.length( ) <= 0 ) {
			if ( this.cache.reader( ).get( intpIdentifier ) != null )
				retVal = this.cache.reader( ).get( intpIdentifier );
		} else {
			retVal = this.cache.reader( ).get( text + 
				CookieStore.SEPARATOR + intpIdentifier );
			
			// make sure we have something to return
			if ( retVal == null )
				retVal = "";
		}

		return( retVal );
	}

	public Vector getNames ( String pattern, boolean cache ) {
		// start off by setting the out strings to defaults
		if ( pattern == null )
			pattern = "*";

		// note that we have to construct a vector of
		// variable names...
		Vector names = new Vector( );
		String result = "";

		// With no cache the result is an empty vector.
		if ( this.cache != null ) {
			String values[] = this.cache.reader( ).keys( );
            for ( int i = 0; i < values.length; i++ ) {
            	String value = "";
            	// Only the first separator becomes ':', so "secure___SID" is listed as
            	// "secure:SID". A key that starts with the separator is listed unchanged.
            	if ( values[ i ].indexOf( CookieStore.SEPARATOR ) != -1 &&
            		 values[ i ].indexOf( CookieStore.SEPARATOR ) != 0 )
            		value =  values[ i ].replaceFirst( 
            			CookieStore.SEPARATOR, ":" );
            	else
            		value = values[ i ];
            	
            	// A name is listed only if it matches both the pattern and the domain filter.
            	if ( WildcardMatcher.matches ( value, pattern ) &&
            		 WildcardMatcher.matches ( value, domainFilter ) )
            		names.add ( value );
            }
		} 

		return( names );
	}

	public void setValue ( String identifier, String value )
{
		// start off by setting the out strings to defaults
		String text = "";
		String intpIdentifier = identifier;
	
		// next calculate the indexing values
		int index = identifier.indexOf( ':' );
		if ( index != -1 ) {
			text = identifier.substring( 0, index ).toLowerCase( );
			intpIdentifier = identifier.substring( index + 1 );
		}

		// With no cache the value is not stored and no error is raised.
		if ( this.cache != null ) {
			if ( text.length( ) <= 0 ) {
				// no type given, store under the raw identifier...
				this.cache.writer( ).put ( intpIdentifier, value );
			} else {
				// otherwise store under type + separator + identifier...
				this.cache.writer( ).put (
					text + 
					CookieStore.SEPARATOR + 
					intpIdentifier, value );
			}
		} 
	}
}
