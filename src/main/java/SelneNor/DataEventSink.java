/*
 * Extends RowSink with callbacks for events, messages, progress counts, group begin and end by
 * level, and per-index column names and row values.
 */
package SelneNor;

//A DataEventSink accepts row and events data.
public interface DataEventSink extends RowSink {
    void reportEvent(String name, int progress, String message);
    void reportMessage(String message);
    void setColumnName(int ndx, String value);
    void endGroup(int groupLevel);
    void reportProgress(int count, long totalCount, int resultCount);
    void beginGroup(int groupLevel);
    void setRowValue(int ndx, String value);
}
