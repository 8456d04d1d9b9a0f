/*
 * Declares the calls a record writer must provide: writing indexed and named strings, ints,
 * labeled ints, string pairs and triples, boolean arrays, text and binary records with mnemonic,
 * group and command, a count, and a byte array with a header length and terminator.
 */
package SelneNor;

public interface RecordWriter {
	
	void writeFieldString(int index, String value);
	
	void writeNamedIntString(String name, int length, String value);
	
	void writeFieldName(int index, String value);
	
	void writeInt(int value);

	void writeIntLabel(int value, String text);
	
	void writeStringPair(String s1, String s2);

	void writeIntStringPair(int s1, String s2, String s3);
	
	void writeBooleanArray(String s, boolean[] results);
	
	void writeRecord(String text, String mnemonic, String group, String command, String filter, boolean includeLinked);
	
	void writeBinaryRecord(byte[] current, String mnemonic, String group, String command, boolean[] results);
	
	void writeString(String s);

	void writeCount(int length);
	
	void writeNamedTriple(String s1, int s2, String s3);
	
	void writeBytesWithHeader(int length, long headerLength, int terminator, byte[] b);
}
