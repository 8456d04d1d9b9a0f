package SelneNor;

/**
 * Watches the tables of a query cache in the background and drops each one once it has outlived
 * its limit.
 */
class CacheTracker implements Runnable {
  private static final long CHECK_INTERVAL_MILLIS = 10000;

  private final QueryCacheManager manager;
  private Thread thread;

  public CacheTracker(QueryCacheManager manager) {
    this.manager = manager;
  }

  /** Starts watching, unless already watching. */
  public synchronized void start() {
    if (thread == null || !thread.isAlive()) {
      thread = new Thread(this, "QueryCacheTracker");
      thread.setDaemon(true);
      thread.start();
    }
  }

  public synchronized void stop() {
    if (thread != null) {
      Thread t = thread;
      thread = null;
      if (t != Thread.currentThread()) {
        t.interrupt();
      }
    }
  }

  private synchronized boolean isRunning() {
    return thread == Thread.currentThread();
  }

  @Override
  public void run() {
    while (isRunning()) {
      try {
        Thread.sleep(CHECK_INTERVAL_MILLIS);
      } catch (InterruptedException e) {
        return;
      }
      dropExpired();
    }
  }

  /** Drops the tables whose entries are no longer valid. */
  public void dropExpired() {
    for (String table : manager.getTableNames()) {
      CacheEntry entry = manager.getEntry(table);
      if (entry != null && !entry.isValid()) {
        manager.dropTable(table);
      }
    }
  }
}
