/*
 * Row sink extended with calls that write integers, bytes, counts, flags and indexed or named
 * fields into a response, and a call that starts a new record.
 */
package SelneNor;

public interface ResponseSink extends RowSink {
    void writeInt(int value);

    void writeField(int index, String value);

    void writeEntry(String name, int index, String value);

    void writeBytes(byte[] data);

    void writeNamedField(int index, String name);

    void writeLength(int length);

    void writeByte(int value);

    void writeTypedField(int type, String value);

    void startRecord();

    void writeRawBytes(byte[] data);

    void writeCount(int count);

    void writeFlag(int flag);
}
