/*
 * Holds a name, a value and a lazily created list of strings searched case-insensitively.
 */
package SelneNor;

import java.util.Vector;

//supports an ordered list of named string Values
class StringValueList {

    public String name;
    public String value;
           
    public void addValue(String value) {
        // The Vector is created on first add, so containsValue on a fresh instance returns false.
        if (values == null)
            values = new Vector();
        values.add(value);
    }

    public boolean containsValue(String value)    
    {
        if ((values != null) && (value != null))
        {
            for( int i =0; i < values.size(); i++)
            {
                String str = (String)   values.get(i);
            
                // Null entries are skipped, and a null query value returns false.
                if (str != null && value.equalsIgnoreCase(str)) 
                    return true; 
            }
            
            return false;
        }
        
        return false;
    }

   
    protected Vector values;
}
