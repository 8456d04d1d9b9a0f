/*
 * Declares a sink that takes values in several shapes (integers, coded text, named pairs, flag
 * arrays, field metadata and byte slices given by offset and length); some methods share one
 * signature, so only their names tell them apart.
 */
package SelneNor;

public interface DataSink {

  void writeIntString(int code, String text);

  void writeStringIntString(String name, int code, String text);

  void writeIntStringB(int code, String text);

  void writeInt(int value);

  void writeIntStringC(int code, String text);

  void writeStringPair(String name, String value);

  void writeBooleans(String name, boolean[] flags);

  void writeFields(String name, String value, String type, String label, String description, boolean flag);

  void writeStringIntStringB(String name, int code, String text);

  void writeIntB(int value);

  void writeBytes(int code, long offset, int length, byte[] data);
}
