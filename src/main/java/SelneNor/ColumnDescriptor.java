package SelneNor;

public class ColumnDescriptor
{
  public String label;
  public byte type;
  public int width;
  public int offset;
  public int length;
  public boolean isRequired;
  public boolean isSigned;
  public boolean isFixed;
  /** The column's name (the label is sent when it has none). */
  public String name;
  /** The column size: characters for text, digits for numbers. */
  public int size;
  public int precision;
  public int scale;
  /**
   * A column counts as nullable unless this is cleared.
   */
  public boolean nullable = true;
  public boolean readOnly;
  public boolean isKey;
}
