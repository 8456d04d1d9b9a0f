/*
 * A sink with one write method per kind of output item; each method takes that item's fields as
 * strings, ints, flags, arrays or raw bytes. The implementation decides how the items are
 * formatted. No method returns a value or declares a checked exception, so an implementation must
 * deal with its own write failures.
 */
package SelneNor;

public abstract interface ResultWriter
{
  public abstract void writeId(String id);

  public abstract void writeIntTagged(int tag, String value);

  public abstract void writeInt(int value);

  public abstract void writeRef(String ref);

  public abstract void writeFlagged(String first, String second, String third, boolean flag);

  public abstract void writeToken(String token);

  public abstract void writeName(String name);

  public abstract void writeTagged(int tag, String value);

  public abstract void writeKey(String key);

  public abstract void writeTaggedKey(int tag, String key);

  public abstract void writeUri(String uri);

  public abstract void writeNamedTag(String name, int tag, String value);

  public abstract void writeText(String text);

  public abstract void writeLength(int length);

  public abstract void writeArray(String name, String[] values);

  public abstract void writeBools(String name, boolean[] values);

  public abstract void writeTripleTag(int tag, String first, String second);

  public abstract void writeMapping(String from, String to);

  public abstract void writePair(String first, String second);

  public abstract void writeBlob(int tag, long offset, int length, byte[] data);

  public abstract void writeNamedInt(String name, int value, String text);

  public abstract void writeRecord(String first, String second, String third, String fourth, String fifth, boolean flag);

  public abstract void writeBytes(byte[] data, String first, String second, String third, boolean[] flags);

  public abstract void writeAttribute(String name, String value);

  public abstract void writeEntry(String first, String second, String third, boolean flag);
}
