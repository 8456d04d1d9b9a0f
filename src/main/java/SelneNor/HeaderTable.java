/*
 * Keeps a header table for decoding. reset loads the HTTP/2 HPACK static entries at indices 1
 * through 61, behind an empty placeholder at index 0. addEntry inserts each new entry at index 62,
 * so the most recently added entry has the lowest added index. Lookups go by position through
 * getEntry, by equal entry through indexOfEntry, or by name through indexOfName, all against the
 * one Vector.
 */
package SelneNor;

import java.util.Vector;

class HeaderTable {
    /**
     * Raw Vector of HeaderEntry objects, cast on each read. Its individual methods are
     * synchronized, but a sequence such as indexOfName followed by getEntry is not atomic.
     */
    private Vector entries = new Vector();
    /** Entries added while decoding go in front of the older ones, after the static table. */
    private static final int FIRST_DYNAMIC_INDEX = 62;

    HeaderTable()
    {
        // Guarantees the 62 fixed entries exist before any addEntry call, since inserting at index
        // 62 into a shorter Vector would throw.
        reset();
    }

    public void reset()
    {
        // Also removes every added entry, so after reset the table holds exactly the 62 fixed
        // entries again.
        entries.clear();

        // The placeholder makes list positions match the 1-based static indices; for example,
        // :method GET sits at 2 and :status 200 at 8.
        entries.add(new HeaderEntry("", ""));
        entries.add(new HeaderEntry(":authority", ""));
        entries.add(new HeaderEntry(":method", "GET"));
        entries.add(new HeaderEntry(":method", "POST"));
        entries.add(new HeaderEntry(":path", "/"));
        entries.add(new HeaderEntry(":path", "/index.html"));
        entries.add(new HeaderEntry(":scheme", "http"));
        entries.add(new HeaderEntry(":scheme", "https"));
        entries.add(new HeaderEntry(":status", "200"));
        entries.add(new HeaderEntry(":status", "204"));
        entries.add(new HeaderEntry(":status", "206"));
        entries.add(new HeaderEntry(":status", "304"));
        entries.add(new HeaderEntry(":status", "400"));
        entries.add(new HeaderEntry(":status", "404"));
        entries.add(new HeaderEntry(":status", "500"));
        entries.add(new HeaderEntry("accept-charset", ""));
        entries.add(new HeaderEntry("accept-encoding", "gzip, deflate"));
        entries.add(new HeaderEntry("accept-language", ""));
        entries.add(new HeaderEntry("accept-ranges", ""));
        entries.add(new HeaderEntry("accept", ""));
        entries.add(new HeaderEntry("access-control-allow-origin", ""));
        entries.add(new HeaderEntry("age", ""));
        entries.add(new HeaderEntry("allow", ""));
        entries.add(new HeaderEntry("authorization", ""));
        entries.add(new HeaderEntry("cache-control", ""));
        entries.add(new HeaderEntry("content-disposition", ""));
        entries.add(new HeaderEntry("content-encoding", ""));
        entries.add(new HeaderEntry("content-language", ""));
        entries.add(new HeaderEntry("content-length", ""));
        entries.add(new HeaderEntry("content-location", ""));
        entries.add(new HeaderEntry("content-range", ""));
        entries.add(new HeaderEntry("content-type", ""));
        entries.add(new HeaderEntry("cookie", ""));
        entries.add(new HeaderEntry("date", ""));
        entries.add(new HeaderEntry("etag", ""));
        entries.add(new HeaderEntry("expect", ""));
        entries.add(new HeaderEntry("expires", ""));
        entries.add(new HeaderEntry("from", ""));
        entries.add(new HeaderEntry("host", ""));
        entries.add(new HeaderEntry("if-match", ""));
        entries.add(new HeaderEntry("if-modified-since", ""));
        entries.add(new HeaderEntry("if-none-match", ""));
        entries.add(new HeaderEntry("if-range", ""));
        entries.add(new HeaderEntry("if-unmodified-since", ""));
        entries.add(new HeaderEntry("last-modified", ""));
        entries.add(new HeaderEntry("link", ""));
        entries.add(new HeaderEntry("location", ""));
        entries.add(new HeaderEntry("max-forwards", ""));
        entries.add(new HeaderEntry("proxy-authenticate", ""));
        entries.add(new HeaderEntry("proxy-authorization", ""));
        entries.add(new HeaderEntry("range", ""));
        entries.add(new HeaderEntry("referer", ""));
        entries.add(new HeaderEntry("refresh", ""));
        entries.add(new HeaderEntry("retry-after", ""));
        entries.add(new HeaderEntry("server", ""));
        entries.add(new HeaderEntry("set-cookie", ""));
        entries.add(new HeaderEntry("strict-transport-security", ""));
        entries.add(new HeaderEntry("transfer-encoding", ""));
        entries.add(new HeaderEntry("user-agent", ""));
        entries.add(new HeaderEntry("vary", ""));
        entries.add(new HeaderEntry("via", ""));
        entries.add(new HeaderEntry("www-authenticate", ""));

    }

    /**
     * An index below 0, or at or beyond the current size, makes Vector throw
     * ArrayIndexOutOfBoundsException.
     */
    public HeaderEntry getEntry(int index) {
        return (HeaderEntry) entries.get(index);
    }

    public void addEntry(String name, String value)
    {
        // Every older added entry shifts up by one. After adding A and then B, B is at 62 and A is
        // at 63.
        entries.add(FIRST_DYNAMIC_INDEX, new HeaderEntry(name, value));
    }

    public int indexOfEntry(HeaderEntry e)
    {
        // Matching uses HeaderEntry.equals and returns the lowest matching index, or -1 if there
        // is none.
        return entries.indexOf(e);
    }

    /**
     * Returns the first index whose name matches exactly under case-sensitive String.equals, so a
     * static entry wins over an added one with the same name. ":status" gives 8, the 200 entry,
     * and a name with no match gives -1.
     */
    public int indexOfName(String name){
        int index = -1;

        // index 0 holds the empty placeholder entry
        for(int i = 1; i < entries.size(); i++) {
            if(((HeaderEntry)entries.get(i)).getName().equals(name)) {
                return i;
            }
        }

        return index;
    }
}
