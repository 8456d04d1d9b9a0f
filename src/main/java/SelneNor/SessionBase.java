package SelneNor;

/**
 * Package-private subclass that adds nothing to SessionCore.
 */
class SessionBase extends SessionCore {
}
