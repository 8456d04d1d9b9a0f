/*
 * Callback interface through which a producer pushes output as it goes: single values addressed by
 * integer index or by name, groups of strings as rows or summaries, flag arrays, raw bytes with
 * offset and length, free text, and removals by index. Implementers choose what to keep.
 */
package SelneNor;

public interface OutputSink {
   void onLine(int index, String value);

   void onField(String name, int index, String value);

   void onRemoveLine(int index, String value);

   void onIndex(int index);

   void onSetLine(int index, String value);

   void onRow(String first, String second, String third, String fourth);

   void onPair(String name, String value);

   void onNamedPair(String name, String value);

   void onLineValue(int index, String name, String value);

   void onFlags(String name, boolean[] flags);

   void onSummary(String first, String second, String third, String fourth, String fifth, boolean flag);

   void onBytes(byte[] data, String first, String second, String third, boolean[] flags);

   void onText(String text);

   void onRemove(int index);

   void onTriple(String name, int index, String value);

   void onBlob(int index, long offset, int length, byte[] data);
}
