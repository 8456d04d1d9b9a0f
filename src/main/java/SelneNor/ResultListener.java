/*
 * Callback interface through which received data is reported: lines and fields at a nesting level,
 * key and value pairs, records with their limits, flags, summaries with cause and resolution, raw
 * bytes and text, removals and binary blobs. Most callbacks carry a level and a name, so an
 * implementation can rebuild the nesting from the order of the calls.
 */
package SelneNor;

public interface ResultListener {
    public void onLine(int level, String name);
    public void onField(String value, int level, String name);

    public void onRemoveLine(int level, String name);
    public void onIndex(int level);
    public void onSetLine(int level, String name);

    public void onPair(String key, String value);
    public void onLineValue(int level, String name, String value);
    public void onNamedPair(String name, String value);
    public void onRecord(int level, String name, String value, String trans, String trans_reg, String saved, String not_saved, String max, String min, String excluded);

    public void onFlags(String name, boolean[] values);

    public void onSummary(String summary, String details, String cause, String resolution, String when, boolean formatted);

    public void onBytes(byte[] data, String name, String subtype, String typestring, boolean[] suggest_file);
    public void onText(String s);

    public void onRemove(int level);
    public void onTriple(String state, int level, String name);

    public void onBlob(int datatype, long size, int minversion, byte[] blob);
}
