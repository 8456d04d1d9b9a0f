package SelneNor;

/**
*Session connection class.
*/
public class QbSessionConnection
{
	/**
	 * Set only in the constructor. All address accessors below dereference it without a null
	 * check.
	 */
	private SessionEngine session = null;
	private SessionListener listener = null;
	
	/**
	*Creates a new connection.
	*/
	public QbSessionConnection()
	{
		this( null );
	}
	
	/**
	*Creates a new connection with the specified listener.
	*@param slis SessionListener (ie. the handler)
	*/
	public QbSessionConnection( SessionListener slis )
	{
		listener = slis;
		try
		{
			// This connection is passed in both constructor arguments.
			session = new SessionEngine( this, this );
			// The initializing flag stays true while the fields are set to empty defaults below.
			session.initializing = true;
			session.setIncluded( false );
			// Every address field starts as "", so the getters return "" rather than whatever
			// SessionEngine would hold by default.
			session.parse( "" );
			session.setCity( "" );
			session.setCountry( "" );
			session.setLine1( "" );
			session.setLine2( "" );
			session.setLine3( "" );
			session.setLine4( "" );
			session.setLine5( "" );
			session.setNote( "" );
			session.setPostalCode( "" );
			session.setState( "" );
		}
		catch( EncodingException ex ) {}
		// This runs whether or not defaulting threw, so initializing is never left true.
		session.initializing = false;
	}
	
	/**
	*Sets the listener.
	*@param sls SessionListener (ie. the handler)
	*/
	public void setListener( SessionListener sls )
	{
		// The listener may be null. notifyListener then does nothing.
		listener = sls;
	}
	
	/**
	*Returns the address as an Address aggregate ("" when empty).
	*@return String
	*/
	public String toXml()
	{
		return session.getAutoApplyXml();
	}
	
	/**
	*Reads the address from its aggregate XML (BillAddress, ShipAddress...).
	*@param xml String
	*/
	public void parseAddress( String xml )
	{
		try
		{
			session.parse( xml );
		}
		catch( EncodingException ex ) {
			// The checked EncodingException is rethrown unchecked, as in every setter below.
			throw new WrappedException(ex);
		}
	}
	
	/**
	*Returns the city.
	*@return String
	*/
	public String getCity()
	{
		return session.getCity();
	}

	/**
	*Sets the city.
	*@param city String
	*/
	public void setCity( String city )
	{
		try
		{
			session.setCity( city );
		}
		catch( EncodingException ex ) {
			throw new WrappedException(ex);
		}
	}
	
	/**
	*Returns the country.
	*@return String
	*/
	public String getCountry()
	{
		return session.getCountry();
	}
	
	/**
	*Sets the country.
	*@param country String
	*/
	public void setCountry( String country )
	{
		try
		{
			session.setCountry( country );
		}
		catch( EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	*Returns the first address line.
	*@return String
	*/
	public String getLine1()
	{
		return session.getLine1();
	}

	/**
	*Sets the first address line.
	*@param line1 String
	*/
	public void setLine1( String line1 )
	{
		try
		{
			session.setLine1( line1 );
		}
		catch( EncodingException ex )  {
			throw new WrappedException(ex);
		}
	}

	/**
	*Returns the second address line.
	*@return String
	*/
	public String getLine2()
	{
		return session.getLine2();
	}
	
	/**
	*Sets the second address line.
	*@param line2 String
	*/
	public void setLine2( String line2 )
	{
		try
		{
			session.setLine2( line2 );
		}
		catch( EncodingException ex ) {
			throw new WrappedException(ex);
		}
	}
	
	/**
	*Returns the third address line.
	*@return String
	*/
	public String getLine3()
	{
		return session.getLine3();
	}
	
	/**
	*Sets the third address line.
	*@param line3 String
	*/
	public void setLine3( String line3 )
	{
		try
		{
			session.setLine3( line3 );
		}
		catch( EncodingException ex ) {
			throw new WrappedException(ex);
		}
	}

	/**
	*Returns the fourth address line.
	*@return String
	*/
	public String getLine4()
	{
		return session.getLine4();
	}
	
	/**
	*Sets the fourth address line.
	*@param line4 String
	*/
	public void setLine4( String line4 )
	{
		try
		{
			session.setLine4( line4 );
		}
		catch( EncodingException ex ) {
			throw new WrappedException(ex);
		}
	}
	
	/**
	*Returns the fifth address line.
	*@return String
	*/
	public String getLine5()
	{
		return session.getLine5();
	}
	
	/**
	*Sets the fifth address line.
	*@param line5 String
	*/
	public void setLine5( String line5 )
	{
		try
		{
			session.setLine5( line5 );
		}
		catch( EncodingException ex )  {
			throw new WrappedException(ex);
		}
	}

	/**
	*Returns the note.
	*@return String
	*/
	public String getNote()
	{
		return session.getNote();
	}
	
	/**
	*Sets the note.
	*@param note String
	*/
	public void setNote( String note )
	{
		try
		{
			session.setNote( note );
		}
		catch( EncodingException ex )  {
			throw new WrappedException(ex);
		}
	}
		
	/**
	*Returns the postal code.
	*@return String
	*/
	public String getPostalCode()
	{
		return session.getPostalCode();
	}
	
	/**
	*Sets the postal code.
	*@param postalCode String
	*/
	public void setPostalCode( String postalCode)
	{
		try
		{
			session.setPostalCode( postalCode );
		}
		catch( EncodingException ex )  {
			throw new WrappedException(ex);
		}
	}
		
	/**
	*Returns the state
	*@return String
	*/
	public String getState()
	{
		return session.getState();
	}
	
	/**
	*Sets the state 
	*@param state String
	*/
	public void setState( String state )
	{
		try
		{
			session.setState( state );
		}
		catch( EncodingException ex )  {
			throw new WrappedException(ex);
		}
	}

  /**
   *Sends the request.
   *@param req String(the request)
   *@return String
   */
	public String sendRequest( String req )
	{
		try
		{
			return session.sendRequest( req );
		}
		catch( EncodingException ex )  {
			throw new WrappedException(ex);
		}
	}
	
	/**
	*Clears the address.
	*/
	public void reset()
	{
		try
		{
			// Unlike the other members, reset checks for a null session.
			if( session != null )session.reset();
		}
		catch( EncodingException ex ) {
			throw new WrappedException(ex);
		}
	}

  /**
   *Notify if there is an event.
   *@param id int (event id)
   *@param msg String (event message)
   */
	public void notifyListener( int id, String msg )
	{
		// With no listener set, events are dropped silently.
		if( listener != null )listener.onEvent( id, msg );
	}
}
