package SelneNor;

/**
 * A session of the engine that holds an OAuth token for its source. When the connection ends a
 * transaction (BaseConnection.endTransaction) the first such session in the chain is told, so
 * that it writes back the token it may have refreshed.
 */
public interface OAuthConnection extends QbSession {

  /** Ends the use of the token: writes the current token to where the connection keeps it. */
  public void findRootStatement() throws Exception;
}
