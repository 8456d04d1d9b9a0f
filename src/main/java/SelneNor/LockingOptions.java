package SelneNor;

/**
 * Cache options for optimistic locking: a cached row is deleted only when every column still
 * has the value read, so deletes match on all columns instead of the key alone.
 */
public class LockingOptions extends ConnectionOptions {
}
