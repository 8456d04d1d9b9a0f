package SelneNor;

/**
 * Base of the session handlers (AbstractSessionHandler).
 */
public abstract class ConnectionBase {
}
