/*
 * Adds to RowSink setters and removers keyed by name or index, plus setters for ranges, records
 * and bytes. Implementors decide how the values are stored.
 */
package SelneNor;

public interface RequestSink extends RowSink {

    void setIndexedValue(String key, int index, String value);

    void setRange(String value, long from, long size, boolean flag);

    void addRecord(long id, String type, String status, String flags, String details, String source, long timestamp, long sequence, String result);

    void setLongString(long timestamp, String value);

    void setProperty(String name, String value);

    void setIntString(int index, String value);

    void removeAt(int index);

    void setBytes(int index, long offset, int length, byte[] value, boolean flag);

    void removeIndex(int index);

    void setIndexed(int index, String value);
}
