package SelneNor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class EventLogSink {
  public static final String SINK_EVENT_SCHEME = "sinkevent://";

  private static final SimpleDateFormat timestampFormat = new SimpleDateFormat(
      "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

  /**
   * open, lookup and release all read and change this table only while synchronized on it.
   */
  private static Hashtable instances = new Hashtable();

  private String key;
  private String path;
  private int level;
  /**
   * Counts open calls not yet matched by release; when it reaches zero, the writer is closed and
   * the entry removed.
   */
  private int refCount;
  private long maxSize;
  private LogWriterTask writer;
  private Thread workerThread;
  /**
   * Shared with the writer task and used as the monitor for queuing lines and waking the worker.
   */
  private Vector pendingLines = new Vector();
  private LogListener listener;
  private boolean isSinkEvent;

  private EventLogSink(String key, String path) {
    this.key = key;
    this.path = path;
    level = 0;
    maxSize = 0;
    refCount = 0;
    writer = null;
    workerThread = null;
    isSinkEvent = path != null && path.startsWith(EventLogSink.SINK_EVENT_SCHEME);
  }

  public void setListener(LogListener listener) {
    this.listener = listener;
  }

  public String getKey() {
    return key;
  }

  public String getPath() {
    return path;
  }

  public int getLevel() {
    return level;
  }

  public static EventLogSink open(String path, int logLevel, String maxSize) {
    synchronized (instances) {
      EventLogSink sink = null;
      String fullPath = path;

      if (fullPath != null && !fullPath.startsWith(EventLogSink.SINK_EVENT_SCHEME))
        fullPath = new File(path).getAbsolutePath();

      if (fullPath != null && fullPath.length() > 0) {
        // Upper-casing lets paths that differ only in letter case, such as /tmp/a.log and
        // /TMP/A.LOG, share one sink.
        String key = fullPath.toUpperCase();

        if (instances.containsKey(key)) {
          sink = (EventLogSink) instances.get(key);
          sink.refCount++;

          // Reopening can only raise the level; maxSize keeps the value from the first open.
          if (logLevel > sink.level)
            sink.level = logLevel;
        }
        else {
          sink = new EventLogSink(key, fullPath);
          sink.level = logLevel;
          sink.maxSize = StringUtils2.toLong(maxSize);
          sink.refCount = 1;

          instances.put(key, sink);
        }
      }

      // Null only when path is null.
      return sink;
    }
  }

  public static EventLogSink lookup(String path) {
    synchronized (instances) {
      EventLogSink sink = null;
      String fullPath = path;

      if (fullPath != null && !fullPath.startsWith(EventLogSink.SINK_EVENT_SCHEME))
        fullPath = new File(path).getAbsolutePath();

      if (fullPath != null && fullPath.length() > 0) {
        String key = fullPath.toUpperCase();

        if (instances.containsKey(key))
          sink = (EventLogSink) instances.get(key);
        else
          sink = new EventLogSink(key, fullPath);
      }

      return sink;
    }
  }

  /**
   * key must be the stored upper-cased form returned by getKey, not the raw path.
   */
  public static void release(String key) {
    synchronized (instances) {
      if (!StringUtils2.isEmpty(key) && instances.containsKey(key)) {
        EventLogSink sink = (EventLogSink) instances.get(key);

        sink.refCount--;

        if (sink != null && sink.refCount == 0) {
          sink.closeWriter();
          sink.awaitCompletion();

          if (instances.containsKey(key))
            instances.remove(key);
        }
      }
    }
  }

  /**
   * Spins without sleeping until the worker thread exits, and returns at once if no worker was
   * started.
   */
  public void awaitCompletion() {
    if (workerThread != null) {
      while (workerThread.isAlive()) {
        // allow task to complete
      }
    }
  }

  public void log(int type, String logString) {
    log(type, logString, null, true);
  }

  public void log(int type, String logString, String[] params) {
    log(type, logString, params, true);
  }

  public void log(int type, String logString, String[] params,
      boolean addTimestamp) {
    if (StringUtils2.isEmpty(path) || logString == null)
      return;

    // Type -1 always passes. Other types above level are dropped, but only while no listener is
    // set.
    if (listener == null && type != -1 && type > level)
      return;

    if (params != null && params.length > 0)
      logString = StringUtils2.format(logString, params);

    StringBuilder tempBuffer = new StringBuilder();

    if (addTimestamp && null == listener) {
      String timestamp = timestampFormat.format(new Date());

      // Leading CR, LF and tab characters stay in front of the timestamp. So "\nDone" at type 2
      // becomes a newline, then the timestamp, a tab, 2, a tab and Done.
      int logIter = 0;

      for (logIter = 0; logIter < logString.length(); logIter++) {
        char c = logString.charAt(logIter);

        if (c != '\r' && c != '\n' && c != '\t')
          break;

        tempBuffer.append(c);
      }

      tempBuffer.append(timestamp).append("\t").append(type).append("\t").append(
          logString.substring(logIter));
    }
    else
      tempBuffer.append(logString);

    if (null != listener) {
      listener.onLine(tempBuffer.toString(), type);
    }

    if (!isSinkEvent)
      appendLine(tempBuffer.toString());
  }

  public void write(int type, String logString) {
    log(type, logString);
  }

  public void writeEntry(int type, String logString) {
    log(type, logString);
  }

  public void write(int type, String logString, String[] params) {
    log(type, logString, params);
  }

  public boolean isIdle() {
    synchronized (pendingLines) {
      // Idle means no queued lines and either no writer yet or a writer that reports idle.
      boolean idle = (writer == null ? true: writer.isIdle());
      return pendingLines.size() == 0 && idle;
    }
  }

  private void closeWriter() {
    if (writer != null) {
      synchronized (pendingLines) {
        writer.close();
      }
    }
  }

  private void appendLine(String lineString) {
    synchronized (pendingLines) {
      pendingLines.add(lineString);

      // Restarts the worker if its thread has ended, then wakes any thread waiting on
      // pendingLines.
      startWorker();
      notifyWaiters(pendingLines);
    }
  }

  private void startWorker() {
    if (writer == null)
      writer = new LogWriterTask(path, maxSize, pendingLines);

    if (workerThread == null || !workerThread.isAlive()) {
      workerThread = new Thread(writer);
      workerThread.setDaemon(true);
      workerThread.start();
    }
  }

  private static void notifyWaiters(Object monitor) {
    monitor.notifyAll();
  }

}
