/*
 * Declares the output operations a record writer supplies. Values are written keyed by an int
 * index or a name, and multi-field records and rows take several strings plus boolean flag arrays.
 * Binary blobs and records are given as byte arrays, and flush and close end the output. Each
 * implementation decides what its calls emit.
 */
package SelneNor;

public interface RecordWriter3 {
  void writeIndex(int i);
  void writeText(int idx, String s);
  void writeNamedIndex(String nm, int idx, String s);
  void writeLabel(int idx, String nm);
  void writeFlagged(int i, String nm, String field, boolean isValidValue);
  void writeKey(int i, String s);
  void writeRecord(String ch, String nm, String field, String keySuffix, boolean[] keysAreRequired);
  void writeRow(String ch, String nm, String st, String lat, int idx, String vx, String vy, String vcode, String level, String cls);
  void writeCode(int i, String s);
  void writeSlot(String s, String nm, String field, int level, String component);
  void flush();
  void writeBlob(byte[] arr, String cnt, String bag, String nm, boolean[] extras);
  void writeName(String s);
  void writeFullRecord(int i, String nm, String st, String lat, String code, String[] collators, String sym, long lm, boolean[] flags);
  void writePair(String s, String s2, boolean[] flags);
  void close();
  void writeBinaryRecord(int offset, String schema, String cnt, long size, int type, byte[] data, boolean[] record);
}
