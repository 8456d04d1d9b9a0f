package SelneNor;

/**
 * Receives each line an EventLogSink logs, with the level it was logged at.
 */
public interface LogListener {
  void onLine(String line, int level);
}
