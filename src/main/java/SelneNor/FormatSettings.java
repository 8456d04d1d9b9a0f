/*
 * Holds a formatting mode, an optional label and a locale. The mode starts at MODE_DEFAULT (2) and
 * the label starts as null. If the locale is unset or null, Session2.getCulture() is returned on
 * each read instead; that value is never stored.
 */
package SelneNor;

import java.util.Locale;

public class FormatSettings
{
    public static final int MODE_NONE = 0;
    public static final int MODE_DEFAULT = 2;
    private int mode = MODE_DEFAULT;
    private String label = null;
    private Locale locale;
    
    public int getMode()
    {
        return mode;
    }
    
    public void setMode( int mode )
    {
        this.mode = mode;
    }
    
    public String getLabel()
    {
        return label;
    }
    
    public void setLabel( String label )
    {
        this.label = label;
    }
    
    public Locale getLocale()
    {
        if ( locale == null )
        {
            return Session2.getCulture();
        }
        return locale;
    }
    
    public void setLocale( Locale locale )
    {
        this.locale = locale;
    }
}
