package SelneNor;

/**
 * A forward-only cursor over keys: advance() moves to the next key and says whether there was one;
 * getCurrent() returns the key moved to.
 */
interface KeyIterator {

	boolean advance();

	Object getCurrent();
}
