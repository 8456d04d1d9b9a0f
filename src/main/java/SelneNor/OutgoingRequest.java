package SelneNor;

import java.util.Vector;

/**
 * An HTTP request to send: method, request target (a path, or the absolute URL when it goes
 * through a proxy), header fields and body.
 */
class OutgoingRequest
{
  private String method;
  private String target;
  private Vector headers = new Vector();
  private byte[] body = null;

  public OutgoingRequest(String method, String target)
  {
    this.method = method == null || method.length() == 0 ? "GET" : method.toUpperCase();
    this.target = target == null || target.length() == 0 ? "/" : target;
  }

  public String getMethod()
  {
    return method;
  }

  public String getTarget()
  {
    return target;
  }

  /** The header fields, HeaderEntry items in the order they are sent. */
  public Vector getHeaders()
  {
    return headers;
  }

  /** The value of the first field of that name, or null. */
  public String getHeader(String name)
  {
    HeaderEntry h = HttpHeaderParser.findHeader(headers, name);
    return h == null ? null : h.getValue();
  }

  /** Sets a field, replacing those of the same name; a null or empty value removes them. */
  public void setHeader(String name, String value)
  {
    for (int i = headers.size() - 1; i >= 0; i--)
      if (((HeaderEntry) headers.elementAt(i)).matchesName(name))
        headers.removeElementAt(i);
    if (value != null && value.length() > 0)
      headers.addElement(new HeaderEntry(name, value));
  }

  public byte[] getBody()
  {
    return body;
  }

  public void setBody(byte[] body)
  {
    this.body = body;
  }
}
