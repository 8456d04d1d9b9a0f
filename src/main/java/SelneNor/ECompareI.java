package SelneNor;

public class ECompareI
{
  public ECompareI(Object... a) {}
}
