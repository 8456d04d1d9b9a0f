package SelneNor;

/**
 * Receives the log messages of a cache session and its batch merger, with their verbosity level.
 */
interface CacheLogger {

  void log(String message, int level);
}
