package SelneNor;

/**
 * Base of the request handlers (BaseRequestHandler).
 */
class RequestProcessor {
}
