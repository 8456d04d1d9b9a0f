package SelneNor;

/**
 * A handle on a native resource a connection holds open while it is connected (for example a
 * session of the source kept for the connection); released when the connection closes.
 */
public interface ConnectionHandle {

  /** Releases the resource. */
  public void close() throws Exception;
}
