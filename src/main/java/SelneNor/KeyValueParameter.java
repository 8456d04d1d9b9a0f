/*
 * Parses one "name=value" text. Text without "=" becomes a flag with only a name. A value that
 * starts with a double quote loses its quotes and, when isEscaped is set, has its backslash
 * escapes resolved. A bracketed part in the name is cut out and kept as index text. The getters
 * convert the value, throwing EncodingException 202 when it does not parse.
 */
package SelneNor;

public class KeyValueParameter
{
  /**
   * Null or empty text leaves every field at these defaults: empty name and value, not a flag,
   * index -1.
   */
  private String name = "";
  private String value = "";
  private boolean flagOnly = false;
  private int index = -1;
  private String indexText = "";

  public KeyValueParameter( String text )
  {
    this( text, false );
  }

  public KeyValueParameter( String text, boolean isEscaped )
  {
    if ( text == null || text.length() == 0 )
      return;

    int eq = text.indexOf( "=" );

    // For example, "verbose" gives the name "verbose" with flagOnly set and an empty value.
    if ( eq == -1 )
    {
      this.flagOnly = true;
      this.name = text.trim();
    }
    else
    {
      this.name = text.substring ( 0, eq ).trim();
      // "a=" leaves the value empty, since nothing follows the "=".
      if ( eq < text.length() - 1 )
        this.value = text.substring( eq + 1 ).trim();
      // Only a leading quote triggers stripping. "\"abc\"" and "\"abc" both give abc.
      if( this.value.startsWith( "\"" ) )
      {
        int last = this.value.length();
        // a lone quote has no closing quote to strip
        if( last > 1 && this.value.charAt( last - 1 ) == '"' )
          last--;
        this.value = this.value.substring( 1, last );
        if( isEscaped )
        {
          StringBuffer sb = new StringBuffer();
          // \r, \n and \t become control characters, and any other escaped character is kept as
          // itself (\\ gives \). A trailing lone backslash is copied unchanged.
          for( int i = 0; i < this.value.length(); i++ )
            if( this.value.charAt( i ) == '\\' && i + 1 < this.value.length() )
              if( this.value.charAt( ++i ) == 'r') sb.append( '\r' );
              else if( this.value.charAt( i ) == 'n' ) sb.append( '\n' );
              else if( this.value.charAt( i ) == 't' ) sb.append( '\t' );
              else sb.append( this.value.charAt( i ) );
            else sb.append( this.value.charAt( i ) );
          this.value = sb.toString();
        }
      }
    }

    // "col[2]x" gives the name "colx" and index text "2". Without a "]", the rest is taken as the
    // index, so "col[2" gives "col" and "2".
    int ostart = this.name.indexOf( "[" );
    if ( ostart != -1 )
    {
      int oend = this.name.indexOf( "]", ostart );
      if ( oend < 0 )
        oend = this.name.length();

      if ( oend != ostart )
        this.indexText = name.substring( ostart + 1, oend );

      this.name = this.name.substring( 0, ostart ) +
        ( oend == this.name.length() ? "" : this.name.substring( oend + 1 ) );
    }
  }

  public int getIndex()
  {
    // Parsed lazily. Empty or non-numeric index text leaves -1, and parsing is tried again on each
    // call.
    if( this.index < 0 )
    {
      try
      {
        this.index = Integer.parseInt( this.indexText );
      }
      catch( Exception ex ) { /* return -1 */ }
    }

    return this.index;
  }

  public boolean isFlagOnly()
  {
    return this.flagOnly;
  }

  public boolean matchesName( String matchName )
  {
    return StringUtils2.matches( this.name, matchName );
  }

  public String getName()
  {
    return this.name;
  }

  public String getValue()
  {
    return this.value;
  }

  /**
   * Returns the same stored value as getValue, with quotes and escapes already processed.
   */
  public String getRawValue()
  {
    return this.value;
  }

  public boolean getBoolean()
    throws EncodingException
  {
    String value = this.value.toLowerCase().trim();

    // Comparison is case-insensitive after trimming, so " YES " is true.
    if ( value.equals( "1" ) || value.equals( "yes" ) || value.equals( "true" ) )
      return true;
    else if ( value.equals( "0" ) || value.equals( "no" ) || value.equals( "false" ) )
      return false;

    throw new EncodingException ( 202, "Error parsing boolean value \"" + this.name + "\": [" + this.value + "]" );
  }

  public int getInt()
    throws EncodingException
  {
    String value = this.value.toLowerCase().trim();

    try
    {
      // Digits after "0x" go to StringUtils2.parseHexLong, and the cast keeps only the low 32
      // bits. Any failure falls through to error 202.
      if ( value.startsWith( "0x" ) )
        return (int) StringUtils2.parseHexLong( value.substring( 2 ) );
      else
        return Integer.parseInt( value );
    }
    catch ( Exception e ){}

    throw new EncodingException ( 202, "Error parsing integer value \"" + this.name + "\": [" + this.value + "]" );
  }

  public long getLong()
    throws EncodingException
  {
    String value = this.value.toLowerCase().trim();

    try
    {
      if ( value.startsWith( "0x" ) )
        return StringUtils2.parseHexLong( value.substring( 2 ) );
      else
        return Long.parseLong( value );
    }
    catch ( Exception e ){}

    throw new EncodingException ( 202,"Error parsing long value \"" + this.name + "\": [" + this.value + "]" );
  }
}
