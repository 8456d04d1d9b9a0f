/*
 * Callback that receives one record as a fixed list of typed fields.
 */
package SelneNor;

public interface RecordWriter4 {
   void writeRecord(int id, String name, int index, String path, String key, String value, String type, boolean flag, byte[] data, String text, int length);
}
