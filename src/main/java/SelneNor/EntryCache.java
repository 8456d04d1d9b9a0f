package SelneNor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class holds a set of cache entries together.
 */

public class EntryCache {

    private Hashtable entries = new Hashtable();
    private Object lock = new Object();
    /**
     * Eviction starts only once a put takes the count above this limit.
     */
    private int maxSize = 200;


    /**
     * Store an entry in the cache.
     */
    public void put(CacheEntry entry) {
        synchronized (lock) {
            HashtableHelper.put(entries, entry.getKey(), entry);

            // The put happens before the size check, so the new entry counts toward the limit.
            if (HashtableHelper.size(entries) > maxSize) {
                // Evict one or more entries.
                evict();
            }
        }
    }

    /**
     * Get an entry from the cache, or null if the entry isn't found.
     */
    public CacheEntry get(byte[] options) {
        synchronized (lock) {
            String key = CacheEntry.computeKey(options);
            CacheEntry entry = (CacheEntry)HashtableHelper.get(entries, key);
            // An entry whose isValid() is false is dropped when it is looked up, so a caller never
            // gets one back.
            if (entry != null && !entry.isValid()) {
                HashtableHelper.put(entries, key, null);
                entry = null;
            }
            return entry;
        }
    }

    /**
     * Evict the oldest item and any invalid items from the cache.
     */
    private void evict() {
        // Called only from put while the lock is held, so it takes no lock of its own.
        CacheEntry oldest = null;

        KeyIterator keys = HashtableHelper.keys(entries);
        // Invalid keys are collected first and cleared after the walk, so the table is not changed
        // while its keys are being iterated.
        Vector evictions = new Vector();

        while (keys.advance()) {
            String key = (String)keys.getCurrent();
            CacheEntry entry = (CacheEntry)HashtableHelper.get(entries, key);

            // If this entry is not valid, go ahead and get rid of it
            // as part of the eviction.
            if (!entry.isValid()) {
                evictions.add(key);
            }

            // If this is the oldest entry so far, mark it for eviction.
            if (entry.isOlderThan(oldest)) {
                oldest = entry;
            }
        }

        // Remove the oldest from the cache.
        if (oldest != null) {
            HashtableHelper.put(entries, oldest.getKey(), null);
        }

        // Remove any invalid entries as well
        for (int ix = 0; ix < evictions.size(); ix++) {
            String key = (String)evictions.get(ix);
            HashtableHelper.put(entries, key, null);
        }
    }

} // end EntryCache
