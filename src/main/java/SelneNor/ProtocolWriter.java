/*
 * Callback interface, extending RowSink, through which a writer emits values in fixed shapes:
 * strings, integer codes, parallel name/value arrays, boolean flags and byte ranges. The caller
 * picks the method that matches its argument pattern, and the implementation decides how each
 * shape is encoded.
 */
package SelneNor;

public abstract interface ProtocolWriter extends RowSink
{
  public abstract void writeSegment(String name, String value, String[] names, String[] values);

  public abstract void writeStringPairs(String[] names, String[] values);

  public abstract void writeIntString(int code, String text);

  public abstract void writeStringIntString(String name, int code, String text);

  public abstract void writeIntStringAlt(int code, String text);

  public abstract void writeInt(int code);

  public abstract void writeIntStringAltTwo(int code, String text);

  public abstract void writeStringPair(String name, String value);

  public abstract void writeBooleans(String name, boolean[] flags);

  public abstract void writeFlagged(String first, String second, String third, String fourth, String fifth, boolean flag);

  public abstract void writeStringIntStringAlt(String name, int code, String text);

  public abstract void writeIntStringString(int code, String name, String value);

  public abstract void writeIntOnly(int code);

  /**
   * position is a long, so offsets beyond the int range can be passed along with an int count and
   * the data array.
   */
  public abstract void writeBytes(int code, long position, int count, byte[] data);
}
