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
}
