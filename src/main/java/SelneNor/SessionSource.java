package SelneNor;

/**
 * An item whose attributes live elsewhere (the headers, cookies or session of a web request); the
 * subclasses read and write them there. Its name is the item name scripts use
 * (<code>_httpheaders</code>, <code>_cookies</code>, <code>_session</code>).
 */
public class SessionSource extends DataItem {
  protected String name;

  @Override
  public String getName() {
    return name;
  }
}
