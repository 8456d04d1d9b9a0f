package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * A column mapping that stores the entity name, object type and object name
 * together with an int flag value for each column. If the column doesn't
 * exist, the value is 0.
 *
 */
public class ColumnMapping {
	
    /**
     * Flags are single bits meant to be OR-ed together; FLAG_ALL is 1 | 2 | 4 | 8 = 15.
     */
    public static final int FLAG_NONE    = 0;
    public static final int FLAG_READ    = 1; 
    public static final int FLAG_WRITE   = 2;
    public static final int FLAG_EXECUTE = 4;
    public static final int FLAG_ADMIN   = 8;
    public static final int FLAG_ALL     = 15;

    /**
     * The entity (table) names this mapping is for.
     */
    public final String entityName;

    /**
     * The entity category.
     */
    public final String objectType;
    
    /**
     * The object name.
     */
    public final String objectName;
    
    /**
     * The key/value entries.
     */
    private final List<Entry> entries;
    
    /**
     * Create a new ColumnMapping.
     */
    public ColumnMapping(String entityName, String objectType, String objectName) {
    	this.entityName = entityName;
    	this.objectType = objectType;
    	this.objectName = objectName;
    	// Entries keep insertion order and may repeat a name; lookups return the first match.
    	entries = new ArrayList<Entry>();
    }
    
    /**
     * Adds a new entry to the mapping.
     */
    public void addEntry(String name, int value) {
    	entries.add(new Entry(name, value));
    }

    /**
     * Has no effect.
     */
    public void removeEntry(String name, int value) {
    	
    }
        
    /**
     * Locates an entry in the mapping table; "%" matches the first entry.
     */
    public int findValue(String name) {
    	// Null entries are skipped. Names match ignoring case, and "%" returns the first non-null
    	// entry whatever its key. A null name throws NullPointerException unless the list is
    	// empty.
    	for (int i = 0; i < entries.size(); i++) {
    		Entry entry = entries.get(i);
    		if (entry == null) continue;
    		if (name.equalsIgnoreCase(entry.key) || name.equals("%")) return entry.value;
    	}
    	// No match or an empty list yields 0, the same as FLAG_NONE.
    	return 0;
    }    
    
    /**
     * Clones the mapping and its entries.
     */
    @Override
    public ColumnMapping clone(){
    	ColumnMapping m = new ColumnMapping(entityName, objectType, objectName);
    	for (Entry e : entries) {
    		// Each entry is rebuilt, so changing a value on the clone leaves this mapping
    		// untouched.
    		m.entries.add(new Entry(e.key, e.value));
    	}
    	return m;
    }
    
    /**
     * An entry of a column name and its flags.
     */
    class Entry {
        public final String key;
        /**
         * Unlike key, value can be changed after construction.
         */
        public int value;
        
        public Entry(String key, int value) {
            this.key = key;
            this.value = value;
        }
    }
}
