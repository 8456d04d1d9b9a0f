package SelneNor;

/**
 * Told what a cache session does while it caches a table: the commands it runs and each row it
 * inserts, updates or merges, and when a table has been cached.
 */
interface CacheListener {

  void onCommand(int level, String command) throws QbException3;

  void onInsert(String table, ResultCursor row) throws Exception;

  void onUpdate(String table, ResultCursor row) throws Exception;

  void onMerge(String table, ResultCursor row) throws Exception;

  void tableCached(String table, boolean success) throws Exception;
}
