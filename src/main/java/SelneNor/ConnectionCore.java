package SelneNor;

public class ConnectionCore
{
  public ConnectionCore(Object... a) {}
}
