package SelneNor;

/**
 * Base of the service request handlers (RequestHandlerBase).
 */
public abstract class ServiceHandler {
}
