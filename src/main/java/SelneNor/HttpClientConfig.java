package SelneNor;

/**
 * What an UrlFetcher asks of its owner: the credentials to send, a chance to handle pending
 * events while it waits, and where the requests it records go.
 */
interface HttpClientConfig
{
  boolean hasCredentials();

  String getUserName();

  String getPassword();

  /** The key store holding the client certificate, or an empty string. */
  String getCertStore();

  /** The subject of the client certificate in the store. */
  String getCertSubject();

  /** Handles pending events while the fetcher waits. */
  void processEvents();

  /** A request path sent for the URL while recording. */
  void recordRequest(String url, String path);
}
