package SelneNor;

/**
 * A log that takes messages and binary data at a level, for a component.
 */
public interface LogWriter {
  void log(int level, String component, String message);

  void logData(int level, String component, String logMessage, byte[] data);
}
