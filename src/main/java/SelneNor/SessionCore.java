package SelneNor;

/**
 * Base of the sessions (SessionBase).
 */
abstract class SessionCore {
}
