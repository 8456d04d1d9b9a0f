/*
 * Turns a flat string array into rows of case-insensitive parameter maps, one row per group of
 * column values, and reads each column back by row index or by key. The default layout has seven
 * columns. compare orders rows by CATEGORY, then NAME, and getKey gives each row's NAME.
 */
package SelneNor;

import java.util.ArrayList;

public class FieldMetadataList extends ColumnCollection<ParamMap>
{
	public FieldMetadataList( String[] data )
	{
		this( data, new String[] {	"NAME", "SHORT_DESCRIPTION", 
									"TYPE", "VALUES", "DEFAULT", 
									"CATEGORY", "REQUIRED" } );
	}
	
    /**
     * Data is read row-major: the value for row i and column j sits at i * columnCount + j, so
     * with seven columns the NAME of the second row is data[7].
     */
    protected FieldMetadataList( String[] data, String[] columnNames )
    {
		super( new ParamMap[0] );
		this.items = new ArrayList<ParamMap>();
		// Null or empty data or column names leave the list empty rather than failing.
		if ( columnNames == null || data == null ||
			 columnNames.length == 0 || data.length == 0 )
			return;
		
		// Integer division drops a trailing partial row: fifteen values over seven columns give
		// two rows, and data[14] is ignored.
		int rows = data.length / columnNames.length;
		for( int i = 0; i < rows; i++ )
		{
			// add a row to our local list...
			HtcResult result = new HtcResult( new DataItem() );
			// Rows are made case-insensitive and writable before any values are set, so a lookup
			// for "name" matches the NAME column.
			result.setCaseInsensitive( true );
			result.setWritable( true );
			ParamMap row = result;
			for ( int j = 0; j < columnNames.length; ++j )
			{
				try
				{
					// A column whose setValue throws is left unset, but the row is still added.
					row.setValue ( columnNames[j], data[( i * columnNames.length ) + j] );
				}
				catch ( QbException3 exception )
				{
					/* don't do anything, just skip the column value... */
				}
			}
			items.add(  row );
		}
    }

    
    /** Puts the definitions in order: by category, then by name. */
    public void prepare() throws QbException3
    {
    	sort();
    }

    /** The definitions, one row each (NAME, SHORT_DESCRIPTION, TYPE, VALUES, DEFAULT, CATEGORY, REQUIRED). */
    public java.util.List<ParamMap> getRows()
    {
    	return items;
    }

    /**
     * Getters taking an int go through get by position; those taking a string go through find.
     */
    public String getName( int idx ) throws QbException3 
    {
    	return get( idx ).getValue( "NAME" );
    }
    	
    public String getName( String ordinalPosition ) throws QbException3 
    {
    	return find( ordinalPosition ).getValue( "NAME" );
    }
    	
    public String getShortDescription( int idx ) throws QbException3 
    {
    	return get( idx ).getValue( "SHORT_DESCRIPTION" );
    }
    	
    public String getShortDescription( String ordinalPosition ) 
        throws QbException3 
    {
    	return find( ordinalPosition ).getValue( "SHORT_DESCRIPTION" );
    }
    	
    public String getType( int idx ) throws QbException3 
    {
    	return get( idx ).getValue( "TYPE" );
    }
    	
    public String getType( String ordinalPosition ) throws QbException3
    {
    	return find( ordinalPosition ).getValue( "TYPE" );
    }
    	
    public String getValues( int idx ) throws QbException3 
    {
    	return get( idx ).getValue( "VALUES" );
    }
    	
    public String getValues( String ordinalPosition ) throws QbException3
    {
    	return find( ordinalPosition ).getValue( "VALUES" );
    }
    	
    public String getDefault( int idx ) throws QbException3 
    {
    	return get( idx ).getValue( "DEFAULT" );
    }
    	
    public String getDefault( String ordinalPosition ) throws QbException3
    {
    	return find( ordinalPosition ).getValue( "DEFAULT" );
    }
    	
    public String getCategory( int idx ) throws QbException3 
    {
    	return get( idx ).getValue( "CATEGORY" );
    }
    	
    public String getCategory( String ordinalPosition ) throws QbException3
    {
    	return find( ordinalPosition ).getValue( "CATEGORY" );
    }
    	
    public String getRequired( int idx ) throws QbException3 
    {
    	return get( idx ).getValue( "REQUIRED" );
    }
    	
    public String getRequired( String ordinalPosition ) throws QbException3
    {
    	return find( ordinalPosition ).getValue( "REQUIRED" );
    }

	public int compare( ParamMap row1, ParamMap row2 ) 
	{
		// A null on either side compares as equal.
		if ( row1 == null || row2 == null )
			return ( 0 );
		
		String[] tmpFields = { "CATEGORY", "NAME" };
		int retval = 0;
		try
		{
			for ( int i = 0; i < tmpFields.length; i++ )
			{
				String tmpVal1 = row1.getValue( tmpFields[i] );
				String tmpVal2 = row2.getValue( tmpFields[i] );
				// The first field that differs decides the order; CATEGORY is compared before
				// NAME, so two rows in one category are ordered by NAME.
				retval = tmpVal1.compareTo( tmpVal2 );
				if ( retval != 0 )
					break;
			}
		}
		catch ( QbException3 tlsbge ) {}
		return retval;
	}
	
    protected String getKey( ParamMap row )
    {
		String value = "";
		try
		{
			value = row.getValue( "NAME" );
		}
		catch ( QbException3 tlsbge ) { }
        // Gives an empty string when NAME cannot be read.
        return ( value );
    }
}
