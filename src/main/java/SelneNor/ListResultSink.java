package SelneNor;

/**
 * A statement whose result is a list of values the driver gives rather than rows of a table
 * (e.g. SHOW or EXEC results): such a result is not cached in a table of its own.
 */
public abstract class ListResultSink extends ResultSink3 {

  protected ListResultSink(SinkOptions options) {
    super(options);
  }
}
