/*
 * Holds the crypto and charset settings that the rest of the code reads. Static blocks detect the
 * Dalvik VM, fill the CR/LF byte constants and capture the line and file separators. Each instance
 * keeps a charset mode, an error slot guarded by a caller-supplied lock, and a platform-override
 * flag. Named properties are read or changed through getOrSetConfigProperty, which also forwards
 * the FIPS and provider choices to CryptoProvider.
 */
package SelneNor;

import java.io.File;
import java.util.Locale;

/**
 * Holds the shared crypto provider settings, the charset configuration and
 * the error state.
 */

public class CryptoConfig
{
    /**
     * True if running on the Dalvik VM.
     */
    private static boolean isDalvik = false;

    static
    {
        String runtime = System.getProperty( "java.vm.name" );

        if ( runtime != null && runtime.equalsIgnoreCase( "Dalvik" ) )
        {
            isDalvik = true;
            // Static initializers run in textual order, so the usePlatformSecurityApi field
            // initializer further down runs after this block and sets the flag again from
            // isDalvik(), with the same result.
            usePlatformSecurityApi = false;
        }
    }

    public static boolean isDalvik()
    {
        return isDalvik;
    }

    public static final byte[] EMPTY_BYTES = new byte[ 0 ];
    public static final char[] EMPTY_CHARS = new char[ 0 ];
    public static final byte[] CR_BYTE = new byte[ 1 ];
    public static final byte[] LF_BYTE = new byte[ 1 ];
    public static final byte[] CRLF_BYTES = new byte[ 2 ];
    public static final byte[] CRLF_CRLF_BYTES = new byte[ 4 ];

    public static final String LINE_SEPARATOR;
    public static final byte[] LINE_SEPARATOR_BYTES;
    public static final String FILE_SEPARATOR;

    /**
     * Outside Dalvik this starts true, and on Dalvik it starts false.
     */
    public static boolean usePlatformSecurityApi = !isDalvik();
    public static boolean useFipsCompliantApi = false;

    static
    {
        CR_BYTE[ 0 ] = 13;
        LF_BYTE[ 0 ] = 10;
        CRLF_BYTES[ 0 ] = 13;
        CRLF_BYTES[ 1 ] = 10;
        CRLF_CRLF_BYTES[ 0 ] = 13;
        CRLF_CRLF_BYTES[ 1 ] = 10;
        CRLF_CRLF_BYTES[ 2 ] = 13;
        CRLF_CRLF_BYTES[ 3 ] = 10;

        // If the system property is absent, the line separator falls back to CR LF.
        LINE_SEPARATOR = System.getProperty( "line.separator", "\r\n" );
        LINE_SEPARATOR_BYTES = StringUtils2.toBytes( LINE_SEPARATOR );
        FILE_SEPARATOR = File.separator;
    }

    /**
     * UsePlatformSecurityApi property accessor; enabling it fails on Dalvik.
     */
    public static void setUsePlatformSecurityApi( boolean value )
    {
        // Only enabling is checked: disabling is always accepted. On Dalvik, enabling throws code
        // 702 and the flag is left unchanged.
        if ( value == true )
        {
            String errorMessage = "The 'UsePlatformSecurityAPI' functionality is unavailable in current platform.";

            if ( isDalvik() )
                throw new EncodingException( 702, errorMessage );
        }

        usePlatformSecurityApi = value;
    }

    /**
     * Sets the platform override flag.
     */
    public void setPlatformOverride( boolean value )
    {
        platformOverride = value;
    }

    /**
     * True if the override is set, or if the platform security API is off
     * outside Dalvik.
     */
    public boolean isPlatformSecurityApiUsed()
    {
        // With the override off, this is true only when the platform API is disabled on a
        // non-Dalvik VM. For example, usePlatformSecurityApi=false outside Dalvik gives true,
        // while the same flag on Dalvik gives false.
        return platformOverride || ( !usePlatformSecurityApi && !isDalvik() );
    }

    public boolean isActive = false;

    protected CharsetMode charsetConfig = new CharsetMode( false );
    protected EncodingException error = null;
    protected EncodingException pendingError = null;
    protected boolean initialized = false;
    protected Object syncLock = null;
    protected boolean platformOverride = false;

    protected CryptoConfig( Object objSync )
    {
        // The lock is set first, so a null lock throws code 202 before the charset mode is
        // touched.
        setSyncObject( objSync );
        setCharsetMode( getDefaultCharsetMode() );
    }

    /**
      Passes whether this is the first call to setLocking, then marks the object initialized.
    */
    public void ensureInitialized()
    {
           try
           {
               // The first call passes true and every later call passes false. The finally block
               // marks the object initialized even if setLocking throws.
               setLocking( !initialized );
           }
           finally
           {
            initialized = true;
           }
    }

    public void setLocking( boolean value )
    {
     // no action here.
    }

    public void setSyncObject( Object objSync )
    {
        if ( objSync == null )
            throw new EncodingException( 202, "Synchronization object cannot be null." );

        this.syncLock = objSync;
    }

    protected int getDefaultCharsetMode()
    {
        Locale locDefault = Locale.getDefault();

        // A default locale of Japan or Japanese selects mode 1, and any other locale selects mode
        // 0.
        if ( locDefault.equals( Locale.JAPAN ) || locDefault.equals( Locale.JAPANESE ) )
            return 1;
        else
            return 0;
    }

    public void setStrictMode( boolean value ) throws EncodingException
    {
    }

    public boolean isClosed()
    { return false; }

    public void setCharsetMode( int mode )
    {
        charsetConfig.setMode( mode );
    }

    public int getCharsetMode()
    {
        return charsetConfig.getMode();
    }

    public void setEncoding( String value )
    {
        charsetConfig.setEncoding( value );
    }

    public String getEncoding()
    {
        return charsetConfig.getCombinedEncoding();
    }

    public void setError( Exception e )
    {
        synchronized ( syncLock )
        {
            // Passing null clears the slot. Otherwise only the first error is kept, and later ones
            // are dropped until the slot is cleared. A non-EncodingException is wrapped before it
            // is stored.
            if ( e == null )
            {
                error = null;
            }
            else if ( error == null )
            {
                error = ( e instanceof EncodingException ) ? ( EncodingException ) e :
                         new EncodingException( e );
            }
        }
    }

    protected EncodingException getError()
    {
        return error;
    }

    protected void throwPendingErrors() throws EncodingException
    {
        synchronized ( syncLock )
        {
            // The stored error wins over pendingError, and only one of them is thrown per call.
            // The finally block clears the field as it is thrown, so a second call can throw the
            // other one.
            if ( error != null )
            {
                try
                {
                    throw error;
                }
                finally
                {
                    error = null;
                }
            }
            else if ( pendingError != null )
            {
                try
                {
                    throw pendingError;
                }
                finally
                {
                    pendingError = null;
                }
            }
        }
    }

    protected String getOrSetConfigProperty( PropertyRequest propReq ) throws EncodingException
    {
        // A query returns the current value as text, while a set falls through to return "".
        if ( propReq.nameEquals( "UsePlatformSecurityAPI" ) )
        {
            if ( propReq.isQuery() )
                return usePlatformSecurityApi + "";
            else
                setUsePlatformSecurityApi( propReq.getBooleanValue() );
        }
        else if ( propReq.nameEquals( "UseInternalSecurityAPI" ) || propReq.nameEquals( "UseManagedSecurityAPI" ) )
        {
            // These two names are the inverse of UsePlatformSecurityAPI, so setting either one to
            // true turns the platform API off.
            if ( propReq.isQuery() )
                return ( !usePlatformSecurityApi ) + "";
            else
                setUsePlatformSecurityApi( !propReq.getBooleanValue() );
        }
        else
        if ( propReq.nameEquals( "UseFIPSCompliantAPI" ) )
        {
            if ( propReq.isQuery() )
                return useFipsCompliantApi + "";
            else
            {
                // The static flag is changed for every instance and is also pushed to
                // CryptoProvider.
                useFipsCompliantApi = propReq.getBooleanValue();
                CryptoProvider.setFipsCompliant( useFipsCompliantApi );
            }
        }
        else if ( propReq.nameEquals( "CryptoProvider" ) )
        {
            if ( propReq.isQuery() )
                return CryptoProvider.getDefault().getName();
            else
                CryptoProvider.setDefault( ( Object ) propReq.getValue() );
        }
        else if ( propReq.nameEquals( ("charset") ) || propReq.nameEquals( "encoding" ) )
        {
            if ( propReq.isQuery() )
                return this.getEncoding();
            else
                this.setEncoding( propReq.getText() );
        }
        else if ( propReq.nameEquals( "charsetmode" ) )
        {
            if ( propReq.isQuery() )
                return this.getCharsetMode() + "";
            else
                this.setCharsetMode( propReq.getIntValue() );
        }
        else
            throw new EncodingException( 202, "Unknown config property name \"" + propReq.getName() + "\"." );


        return "";
    }

    public String setConfigProperty( String spec ) throws EncodingException
    {
        // The spec string is parsed by PropertyRequest into a name and either a query or a value.
        return getOrSetConfigProperty( new PropertyRequest( spec ) );
    }

    public void reportError( EncodingException ex )
    {
        // A null exception is reported as code 0 with the message "OK".
        if ( ex != null )
            handleError( ex.getCode(), ex.getMessage() );
        else
            handleError( 0, "OK" );
    }

    public void handleError( int errorcode, String errormsg )
    {
        // NOP
    }

    public int getLength( String s )
    {
        // A null argument throws NullPointerException, and the same holds for the comparisons
        // below.
        return s.length();
    }

    public int compareStrings( String s1, String s2 )
    {
        return s1.compareTo( s2 );
    }

    public int compareStringsIgnoreCase( String s1, String s2 )
    {
        // Both strings are lowercased with the default locale before they are compared in the
        // usual lexicographic way.
        return compareStrings( s1.toLowerCase(), s2.toLowerCase() );
    }
}
