package SelneNor;

public class ItemRecord
{
  public ItemRecord(Object... a) {}
}
