package SelneNor;

/**
 * One Key=Value property of a connection string.
 */
public class ConnectionParam
{
  public final String key;
  public final String value;

  public ConnectionParam(String key, String value)
  {
    this.key = key;
    this.value = value;
  }
}
