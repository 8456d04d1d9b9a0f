package SelneNor;

public class StringMatcher
{
  public StringMatcher(Object... a) {}
}
