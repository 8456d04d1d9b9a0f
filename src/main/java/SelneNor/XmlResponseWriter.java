/*
 * Row sink extended with calls that add entries, lines and records of several shapes, with or
 * without flags, binary data or value lists. It also has setters for text, date, string and flag
 * fields by index, a record count setter, and separate calls to flush and to finish a record.
 */
package SelneNor;

public interface XmlResponseWriter extends RowSink {
    void addEntry(String name, int type, String value);

    void setTextField(int index, String value);

    void setDateField(int index, String value);

    void flushRecord();

    void setStringField(int index, String value);

    void setFlagField(int index, String value);

    void addRecord(String name, String type, String value, String label, int size, String format, String text, String extra, String source, String target);

    void addLine(String name, String type, String value, int index, String text);

    void addBooleanEntry(String name, String value, boolean[] flags);

    void addFlaggedEntry(String name, String type, String value, String text, boolean[] flags);

    void finishRecord();

    void setCount(int count);

    void addFullRecord(int index, String name, String type, String value, String text, String[] values, String format, long size, boolean[] flags);

    void addBinaryRecord(int index, String name, String type, long size, int length, byte[] data, boolean[] flags);

    void addSimpleEntry(int index, String name, String value, boolean flag);
}
