package SelneNor;

/**
 * The Callback interface receives a name and a value through its handle(String, String) method.
 */
interface Callback
{
  /**
   * Receives one name together with the value paired with it.
   */
  void handle(String name, String value);
}
