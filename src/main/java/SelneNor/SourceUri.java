package SelneNor;

/**
 * What a web request asks for: its URL and path, the resource it names, and what it carries.
 */
public interface SourceUri {

  /** The full URL of the request. */
  public String getUrl();

  /** The path of the request, without the query. */
  public String getPath();

  /** The path of the web application the request is served by. */
  public String getBasePath();

  /** The part of the path after the served resource. */
  public String getPathInfo();

  /** The name of the resource the path names (its last part without extension). */
  public String getResourceName();

  public String getRemoteIp();

  public long getContentLength();

  public String getHeader(String name);

  /** A parameter of the request (from its query string or posted form); null when not given. */
  public String getParameter(String name);

  /** An attribute the server set on the request; null when not set. */
  public String getAttribute(String name);
}
