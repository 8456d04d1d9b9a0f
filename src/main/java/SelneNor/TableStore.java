package SelneNor;

import java.util.Hashtable;

/**
 * Interface for loading and saving table data.
 *
 */
interface TableStore {

    /**
     * Returns the stored rows for a version, one Hashtable per row, in the shape save accepts.
     */
    public abstract Hashtable[] load(String version);

    public abstract void save(String version, Hashtable[] rows);

}
