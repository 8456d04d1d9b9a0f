package SelneNor;

/**
 * Receives protocol output one item at a time; each method carries a differently shaped item.
 */
public interface ProtocolSink
{
	void writeLine(int index, String text);

	void writeEntry(String name, int code, String value);

	void writeValue(int code, String name);

	void writeCode(int code);

	void writeText(int code, String value);

	void writePair(String key, String value);

	void writeTriple(int key, String value1, String value2);

	void writeFlags(String key, boolean[] array);

	void writeRecord(String host, String user, String password, String action, String note, boolean isNewRecord);

	void writeBlob(byte[] bytes, String data, String message, String text, boolean[] array);

	void writeName(String name);

	void writeCount(int count);

	void writeField(String key, int code, String value);

	void writeFrame(int code, long value, int count, byte[] data);
}
