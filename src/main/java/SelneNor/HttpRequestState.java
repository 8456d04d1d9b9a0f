package SelneNor;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What a servlet request asks for (see {@link SourceUri}).
 */
public class HttpRequestState implements SourceUri {
  private final HttpServletRequest request;
  private final HttpServletResponse response;
  private final ServletContext servletContext;

  public HttpRequestState(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) {
    this.request = request;
    this.response = response;
    this.servletContext = servletContext;
  }

  @Override
  public String getUrl() {
    StringBuffer url = request.getRequestURL();
    return url == null ? "" : url.toString();
  }

  @Override
  public String getPath() {
    return StringUtils2.emptyIfNull(request.getRequestURI());
  }

  @Override
  public String getBasePath() {
    return StringUtils2.emptyIfNull(request.getContextPath());
  }

  @Override
  public String getPathInfo() {
    return StringUtils2.emptyIfNull(request.getPathInfo());
  }

  @Override
  public String getResourceName() {
    String servlet = StringUtils2.emptyIfNull(request.getServletPath());
    return ValidationVisitor.getBaseName(servlet);
  }

  @Override
  public String getRemoteIp() {
    return StringUtils2.emptyIfNull(request.getRemoteAddr());
  }

  @Override
  public long getContentLength() {
    return request.getContentLength();
  }

  @Override
  public String getHeader(String name) {
    return request.getHeader(name);
  }

  public String getParameter(String name) {
    return request.getParameter(name);
  }

  public String getAttribute(String name) {
    Object value = request.getAttribute(name);
    return value == null ? null : String.valueOf(value);
  }
}
