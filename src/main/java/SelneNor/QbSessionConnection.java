package SelneNor;

/**
*Session connection class.
*/
public class QbSessionConnection
{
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
			session = new SessionEngine( this, this );
			session.initializing = true;
			session.setIncluded( false );
			session.parse( "" );
			session.setAppId( "" );
			session.setAppName( "" );
			session.setTicket( "" );
			session.setUserName( "" );
			session.setPassword( "" );
			session.setCompanyFile( "" );
			session.setLanguage( "" );
			session.setCountry( "" );
			session.setPostalCode( "" );
			session.setQbVersion( "" );
		}
		catch( EncodingException ex ) {}
		session.initializing = false;
	}
	
	/**
	*Sets the listener.
	*@param sls SessionListener (ie. the handler)
	*/
	public void setListener( SessionListener sls )
	{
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
			throw new WrappedException(ex);
		}
	}
	
	/**
	*Returns the App ID.
	*@return String
	*/
	public String getAppId()
	{
		return session.getAppId();
	}

	/**
	*Sets the App ID.
	*@param appId String
	*/
	public void setAppId( String appId )
	{
		try
		{
			session.setAppId( appId );
		}
		catch( EncodingException ex ) {
			throw new WrappedException(ex);
		}
	}
	
	/**
	*Returns the App Name.
	*@return String
	*/
	public String getAppName()
	{
		return session.getAppName();
	}
	
	/**
	*Sets the App Name.
	*@param appName String
	*/
	public void setAppName( String appName )
	{
		try
		{
			session.setAppName( appName );
		}
		catch( EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	*Returns the QuickBooks ticket.
	*@return String
	*/
	public String getTicket()
	{
		return session.getTicket();
	}

	/**
	*Sets the QuickBooks ticket.
	*@param ticket String
	*/
	public void setTicket( String ticket )
	{
		try
		{
			session.setTicket( ticket );
		}
		catch( EncodingException ex )  {
			throw new WrappedException(ex);
		}
	}

	/**
	*Returns the username.
	*@return String
	*/
	public String getUserName()
	{
		return session.getUserName();
	}
	
	/**
	*Sets the username.
	*@param userName String
	*/
	public void setUserName( String userName )
	{
		try
		{
			session.setUserName( userName );
		}
		catch( EncodingException ex ) {
			throw new WrappedException(ex);
		}
	}
	
	/**
	*Returns the password.
	*@return String
	*/
	public String getPassword()
	{
		return session.getPassword();
	}
	
	/**
	*Sets the password.
	*@param pw String
	*/
	public void setPassword( String pw )
	{
		try
		{
			session.setPassword( pw );
		}
		catch( EncodingException ex ) {
			throw new WrappedException(ex);
		}
	}

	/**
	*Returns the company file.
	*@return String
	*/
	public String getCompanyFile()
	{
		return session.getCompanyFile();
	}
	
	/**
	*Sets the company file.
	*@param companyFile String
	*/
	public void setCompanyFile( String companyFile )
	{
		try
		{
			session.setCompanyFile( companyFile );
		}
		catch( EncodingException ex ) {
			throw new WrappedException(ex);
		}
	}
	
	/**
	*Returns the language.
	*@return String
	*/
	public String getLanguage()
	{
		return session.getLanguage();
	}
	
	/**
	*Sets the language.
	*@param lang String
	*/
	public void setLanguage( String lang )
	{
		try
		{
			session.setLanguage( lang );
		}
		catch( EncodingException ex )  {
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
	*Returns the QuickBooks version
	*@return String
	*/
	public String getQbVersion()
	{
		return session.getQbVersion();
	}
	
	/**
	*Sets the QuickBooks version 
	*@param qbVersion String
	*/
	public void setQbVersion( String qbVersion )
	{
		try
		{
			session.setQbVersion( qbVersion );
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
		if( listener != null )listener.onEvent( id, msg );
	}

	public void setLine1( String v ) { setAppId( v ); }
	public void setLine2( String v ) { setAppName( v ); }
	public void setLine3( String v ) { setTicket( v ); }
	public void setLine4( String v ) { setUserName( v ); }
	public void setLine5( String v ) { setPassword( v ); }
	public void setCity( String v ) { setCompanyFile( v ); }
	public void setState( String v ) { setLanguage( v ); }
	public void setNote( String v ) { setQbVersion( v ); }
}
