package SelneNor;

import java.util.Vector;

/**
 * The HPACK state HeadersFrame works with: the headers to send next and the header table
 * shared by encoding and decoding.
 */
class HpackContext {
    /** HeaderEntry items that HeadersFrame.encodeHeaders encodes. */
    static Vector headers = new Vector();

    /** The static table, with the entries added while decoding after it. */
    static HeaderTable table = new HeaderTable();
}
