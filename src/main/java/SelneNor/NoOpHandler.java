/*
 * Offers a handle method that takes a BaseConnection and does nothing with it.
 */
package SelneNor;

public class NoOpHandler {
    public void handle(BaseConnection connection) { }
}
