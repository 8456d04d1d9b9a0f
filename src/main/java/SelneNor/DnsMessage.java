/*
 * Wraps a NativeResolver behind a facade for building DNS queries and reading the records they
 * return. The constructor creates the resolver and passes this object as both callback arguments,
 * so status and event callbacks arrive at onStatus and onEvent and are forwarded to whichever
 * listener is current. Setters and actions catch EncodingException from the resolver and rethrow
 * it as OperationException, so callers handle a single exception type. Record data is read by
 * index from the resolver's current record list. The int constants are translated to and from
 * their names by the get/set*Name methods.
 */
package SelneNor;

public class DnsMessage implements StatusListener {
    /**
     * Record type codes: the values up to 37 follow DNS resource record type numbering, and
     * getTypeName and setTypeName translate between these values and their names.
     */
    public static final int ADDRESS = 1;
    public static final int NS = 2;
    public static final int MD = 3;
    public static final int MF = 4;
    public static final int CNAME = 5;
    public static final int SOA = 6;
    public static final int MAIL_BOX = 7;
    public static final int MAIL_GROUP = 8;
    public static final int MR = 9;
    public static final int NULL_TYPE = 10;
    public static final int WKS = 11;
    public static final int POINTER = 12;
    public static final int HOST_INFO = 13;
    public static final int MAIL_INFO = 14;
    public static final int MX = 15;
    public static final int TEXT = 16;
    public static final int RP = 17;
    public static final int AFSDB = 18;
    public static final int X25 = 19;
    public static final int ISDN = 20;
    public static final int RT = 21;
    public static final int AAAA = 28;
    public static final int SRV = 33;
    public static final int NAPTR = 35;
    public static final int CERT = 37;
    public static final int REV_LOOKUP = 100;
    /**
     * Record section codes, in the order of a DNS message's sections: answer, name server
     * (authority) and additional.
     */
    public static final int ANSWER_SECTION = 0;
    public static final int NAME_SERVER_SECTION = 1;
    public static final int ADDITIONAL_RECORDS_SECTION = 2;
    
    /**
     * Created once in the constructor and used by every method; close is the only method that
     * checks it for null before use.
     */
    private NativeResolver lookup = null;
    /**
     * Receives the callbacks forwarded by onStatus and onEvent; while it is null those callbacks
     * are dropped.
     */
    private StatusListener listener = null;
    
    public DnsMessage() {
        // Starts with no listener, so callbacks from the resolver are discarded until setListener
        // is called.
        this(null);
    }
    
    public DnsMessage( StatusListener listener ) {
        this.listener = listener;
        
        try {

            // This object is passed as both callback arguments, so the resolver reports back
            // through onStatus and onEvent below, which relay to listener.
            lookup = new NativeResolver( this, this );
            // The initializing flag stays true while the defaults (disabled, 60-second timeout)
            // are applied and is cleared afterwards.
            lookup.initializing = true;
            lookup.setEnabled( false );
            lookup.setTimeout( 60 );
        }
        catch( EncodingException e ) {
        }
        // Runs after the catch, so the flag is cleared even when applying a default raised an
        // EncodingException, which is ignored here.
        lookup.initializing = false;
    }
    
    /**
     * Takes effect from the next callback; passing null stops forwarding.
     */
    public void setListener( StatusListener listener ) {
        this.listener = listener;
    }
    
    /**
     * getType and getClassCode call separate resolver getters; the name translation below is based
     * on getClassCode.
     */
    public int getType() {
        return lookup.getType();
    }
    
    /**
     * A failure in the resolver reaches the caller as an OperationException wrapping the
     * EncodingException; the setters and actions below wrap failures the same way.
     */
    public void setType( int Question_Class_value ) {
        try {
            lookup.setType( Question_Class_value );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }

    public String getName() {
        return lookup.getName();
    }
    
    public void setName( String Question_Name_value ) {
        try {
            lookup.setName( Question_Name_value );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }

    public boolean isRecursive() {
        return lookup.isRecursive();
    }
    
    public String getValue() {
        return lookup.getValue();
    }
    
    public void setValue( String Data_Field_Value ) {
        try {
            lookup.setValue( Data_Field_Value );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }

    public int getClassCode() {
        return lookup.getClassCode();
    }
    
    /**
     * Maps the value of getClassCode to the constant's name, so 15 gives "MX" and NULL_TYPE gives
     * "NULL". An unlisted code such as 29 throws EncodingException, which is rethrown as
     * OperationException.
     */
    public String getTypeName() {
        try {
            int Question_Class_code = getClassCode();
            switch( Question_Class_code ) {
                case ADDRESS: {
                    return "ADDRESS";
                }
                
                case NS: {
                    return "NS";
                }
                
                case MD: {
                    return "MD";
                }
                
                case MF: {
                    return "MF";
                }
                
                case CNAME: {
                    return "CNAME";
                }
                
                case SOA: {
                    return "SOA";
                }
                
                case MAIL_BOX: {
                    return "MAIL_BOX";
                }
                
                case MAIL_GROUP: {
                    return "MAIL_GROUP";
                }
                
                case MR: {
                    return "MR";
                }
                
                case NULL_TYPE: {
                    return "NULL";
                }
                
                case WKS: {
                    return "WKS";
                }
                
                case POINTER: {
                    return "POINTER";
                }
                
                case HOST_INFO: {
                    return "HOST_INFO";
                }
                
                case MAIL_INFO: {
                    return "MAIL_INFO";
                }
                
                case MX: {
                    return "MX";
                }
                
                case TEXT: {
                    return "TEXT";
                }
                
                case RP: {
                    return "RP";
                }
                
                case AFSDB: {
                    return "AFSDB";
                }
                
                case X25: {
                    return "X25";
                }
                
                case ISDN: {
                    return "ISDN";
                }
                
                case RT: {
                    return "RT";
                }
                
                case AAAA: {
                    return "AAAA";
                }
                
                case SRV: {
                    return "SRV";
                }
                
                case NAPTR: {
                    return "NAPTR";
                }
                
                case CERT: {
                    return "CERT";
                }
                
                case REV_LOOKUP: {
                    return "REV_LOOKUP";
                }
            }
            
            // Reached only when no case returned; the exception is created here only to be caught
            // and wrapped just below.
            throw new EncodingException( "The Enum value '" + Question_Class_code + "' is invalid." );
        }
        catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    public void setClassCode( int Question_Class_code ) {
        try {
            lookup.setClassCode( Question_Class_code );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    /**
     * Inverse of getTypeName. The comparison ignores case, so "aaaa" sets class code 28. "NULL"
     * selects NULL_TYPE. Null or unknown names end in OperationException without calling
     * setClassCode.
     */
    public void setTypeName( String Question_Class_value ) {
        try {
            if( Question_Class_value != null ) {
                if( Question_Class_value.equalsIgnoreCase( "ADDRESS" ) == true ) {
                    setClassCode( ADDRESS );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "NS" ) == true ) {
                    setClassCode( NS );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "MD" ) == true ) {
                    setClassCode( MD );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "MF" ) == true ) {
                    setClassCode( MF );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "CNAME" ) == true ) {
                    setClassCode( CNAME );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "SOA" ) == true ) {
                    setClassCode( SOA );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "MAIL_BOX" ) == true ) {
                    setClassCode( MAIL_BOX );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "MAIL_GROUP" ) == true ) {
                    setClassCode( MAIL_GROUP );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "MR" ) == true ) {
                    setClassCode( MR );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "NULL" ) == true ) {
                    setClassCode( NULL_TYPE );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "WKS" ) == true ) {
                    setClassCode( WKS );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "POINTER" ) == true ) {
                    setClassCode( POINTER );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "HOST_INFO" ) == true ) {
                    setClassCode( HOST_INFO );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "MAIL_INFO" ) == true ) {
                    setClassCode( MAIL_INFO );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "MX" ) == true ) {
                    setClassCode( MX );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "TEXT" ) == true ) {
                    setClassCode( TEXT );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "RP" ) == true ) {
                    setClassCode( RP );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "AFSDB" ) == true ) {
                    setClassCode( AFSDB );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "X25" ) == true ) {
                    setClassCode( X25 );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "ISDN" ) == true ) {
                    setClassCode( ISDN );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "RT" ) == true ) {
                    setClassCode( RT );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "AAAA" ) == true ) {
                    setClassCode( AAAA );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "SRV" ) == true ) {
                    setClassCode( SRV );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "NAPTR" ) == true ) {
                    setClassCode( NAPTR );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "CERT" ) == true ) {
                    setClassCode( CERT );
                }
                
                else if( Question_Class_value.equalsIgnoreCase( "REV_LOOKUP" ) == true ) {
                    setClassCode( REV_LOOKUP );
                }
                
                else {
                    throw new EncodingException( "The Enum string value '" + Question_Class_value + "' is invalid." );
                }
            }
            
            else {
                throw new EncodingException( "The Enum string value can't be null." );
            }
        }
        catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    /**
     * Reads the resolver's current record list; the index taken by the getRecord* methods and
     * setRecordField runs from 0 to this count minus one.
     */
    public int getRecordCount() {
        return lookup.getRecords().size();
    }
    
    public String getRecordName( int index ) {
        // Each indexed accessor fetches the list again and casts the element to DnsRecord;
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside the list.
        return ((DnsRecord)lookup.getRecords().elementAt( index )).getName( );
    }
    
    public int getRecordClass( int index ) {
        return ((DnsRecord)lookup.getRecords().elementAt( index )).getRecordClass();
    }
    
    public int getRecordTtl( int index ) {
        return ((DnsRecord)lookup.getRecords().elementAt( index )).getTtl( );
    }
    
    /**
     * Changes a field of the record at index; an EncodingException from the record is wrapped as
     * OperationException.
     */
    public void setRecordField( int index, int ID_value ) {
        try {
            ((DnsRecord)lookup.getRecords().elementAt( index )).setField( ID_value );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    public String getRecordValue( int index ) {
        return ((DnsRecord)lookup.getRecords().elementAt( index )).getValue( );
    }
    
    public byte [] getRecordBytes( int index ) {
        return ((DnsRecord)lookup.getRecords().elementAt( index )).getFieldValue( );
    }
    
    /**
     * Same bytes as getRecordBytes, turned into text with the resolver's charset.
     */
    public String getRecordString( int index ) {
        // Read before the try so the error message below can name the charset that failed.
        String charsetName = lookup.getCharset( );
        
        try {
            byte [] bytes = ((DnsRecord)lookup.getRecords().elementAt( index )).getFieldValue( );

            // The first branch decodes with the named charset and throws
            // UnsupportedEncodingException for an unknown name; the second uses the platform
            // default charset.
            return ( charsetName != "" ? new String(bytes, charsetName) : new String(bytes) );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        } catch( java.io.UnsupportedEncodingException ex ) {
            // An unsupported charset is reported as an EncodingException carrying the charset name
            // and the JDK message, wrapped like other failures.
            throw new OperationException( new EncodingException( "Cannot get Records_FieldValue as String using charset '" + charsetName + "'. " + ex.getMessage() ));
        }
    }
    
    public byte [] getRecordData( int index ) {
        return ((DnsRecord)lookup.getRecords().elementAt( index )).getRecordData( );
    }
    
    /**
     * Text form of getRecordData, decoded under the same charset rules as getRecordString.
     */
    public String getRecordDataString( int index ) {
        String charsetName = lookup.getCharset( );
        
        try {
            byte [] bytes = ((DnsRecord)lookup.getRecords().elementAt( index )).getRecordData( );

            return ( charsetName != "" ? new String(bytes, charsetName) : new String(bytes) );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        } catch( java.io.UnsupportedEncodingException ex ) {
            throw new OperationException( new EncodingException( "Cannot get Records_RecordData as String using charset '" + charsetName + "'. " + ex.getMessage() ));
        }
    }
    
    /**
     * These plain getters do not catch, so anything the record throws propagates unchanged.
     */
    public int getRecordLength( int index ) {
        return ((DnsRecord)lookup.getRecords().elementAt( index )).getLength( );
    }
    
    public String getRecordText( int index ) {
        return ((DnsRecord)lookup.getRecords().elementAt( index )).getText( );
    }
    
    public int getRecordFlags( int index ) {
        return ((DnsRecord)lookup.getRecords().elementAt( index )).getFlags( );
    }
    
    public int getSection() {
        return lookup.getSection( );
    }
    
    /**
     * Maps getSection's value to a name: 0, 1 and 2 give the three section names, and any other
     * value ends in OperationException.
     */
    public String getSectionName() {
        try {
            int Notify_RecordSection = getSection();
            switch( Notify_RecordSection ) {
                case ANSWER_SECTION: {
                    return "ANSWER_SECTION";
                }
                
                case NAME_SERVER_SECTION: {
                    return "NAME_SERVER_SECTION";
                }
                
                case ADDITIONAL_RECORDS_SECTION: {
                    return "ADDITIONAL_RECORDS_SECTION";
                }
            }
            
            throw new EncodingException( "The Enum value '" + Notify_RecordSection + "' is invalid." );
        }
        catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    public void setSection( int Notify_RecordSection ) {
        try {
            lookup.setSection( Notify_RecordSection );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    /**
     * Case-insensitive inverse of getSectionName; null or unknown names throw before setSection is
     * called.
     */
    public void setSectionName( String Notify_RecordSection ) {
        try {
            if( Notify_RecordSection != null ) {
                if( Notify_RecordSection.equalsIgnoreCase( "ANSWER_SECTION" ) == true ) {
                    setSection( ANSWER_SECTION );
                }
                
                else if( Notify_RecordSection.equalsIgnoreCase( "NAME_SERVER_SECTION" ) == true ) {
                    setSection( NAME_SERVER_SECTION );
                }
                
                else if( Notify_RecordSection.equalsIgnoreCase( "ADDITIONAL_RECORDS_SECTION" ) == true ) {
                    setSection( ADDITIONAL_RECORDS_SECTION );
                }
                
                else {
                    throw new EncodingException( "The Enum string value '" + Notify_RecordSection + "' is invalid." );
                }
            }
            
            else {
                throw new EncodingException( "The Enum string value can't be null." );
            }
        }
        catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    public boolean isSet() {
        return lookup.isSet( );
    }
    
    public void setFlag( boolean Configuration_Boolean_value ) {
        try {
            lookup.setFlag( Configuration_Boolean_value );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    public int getQueryId() {
        return lookup.getQueryId( );
    }
    
    public void setQueryId( int ID_value ) {
        try {
            lookup.setQueryId( ID_value );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    public String getServer() {
        return lookup.getServer( );
    }
    
    public int getPort() {
        return lookup.getPort( );
    }
    
    public int getTimeout() {
        return lookup.getTimeout( );
    }
    
    public void setTimeout( int seconds ) {
        try {
            lookup.setTimeout( seconds );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    /**
     * Returns the resolver's answer for the given name directly, with EncodingException wrapped as
     * for the setters.
     */
    public String resolveName( String name ) {
        try {
            return lookup.resolveName( name );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    /**
     * Delegates to the resolver; as with lookup, await, setServer and clear, an EncodingException
     * becomes OperationException.
     */
    public void sendQuery() {
        try {
            lookup.sendQuery( );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    /**
     * Passes a record type code and a query string to the resolver and returns its text result.
     */
    public String lookup( int record_type, String obj_str ) {
        try {
            return lookup.lookup( record_type, obj_str );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    public void await() {
        try {
            lookup.await( );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    public void setServer( String dns_server ) {
        try {
            lookup.setServer( dns_server );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    public void clear() {
        try {
            lookup.clear( );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }
    
    /**
     * Unlike the other methods, checks lookup for null before delegating.
     */
    public void close() {
        try {
            if( lookup != null )
                lookup.close( );
        } catch( EncodingException ex ) {
            throw new OperationException( ex );
        }
    }

    /**
     * Callback from the resolver, relayed only while a listener is set.
     */
    public void onStatus(int status, String info) {
        if( listener != null )
            listener.onStatus( status, info );
    }
    
    /**
     * Same relay for socket events, with every argument passed through unchanged.
     */
    public void onEvent(int listenerId, String listenerName, int socket, String eventTypeName, boolean isError) {
        if( listener != null )
            listener.onEvent( listenerId, listenerName, socket, eventTypeName, isError );
    }
}
