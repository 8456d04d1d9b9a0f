/*
 * Builds the XML text of query and delete requests for one list type, taken from getListType(). A
 * query wraps a ListID or a FullName value, then the query options, then an OwnerID element on
 * version 2.0 or later unless omitOwnerId() says to leave it out. queryByName trims, escapes and
 * checks a name, then sends it with request code 3. buildByNameRequest builds the same text
 * without sending it, and buildRequest uses it for a GetByName property.
 */
package SelneNor;

abstract class NameQueryRequest extends BaseRequest {

  @Override
  String listIdQueryStart() {
    return "<" + getListType() + "QueryRq><ListID>";
  }

  @Override
  String listIdQueryEnd() {
    String end = "</ListID>" + getQueryOptions();
    // OwnerID goes after the query options and before the closing tag, and only when both
    // conditions hold.
    if (isVersionAtLeast("2.0") && !omitOwnerId()) {
      end += "<OwnerID>0</OwnerID>";
    }
    end = end + "</" + getListType() + "QueryRq>";
    return end;
  }

  String fullNameQueryStart() {
    return "<" + getListType() + "QueryRq><FullName>";
  }

  String fullNameQueryEnd() {
    String end = "</FullName>" + getQueryOptions();
    if (isVersionAtLeast("2.0") && !omitOwnerId()) {
      end += "<OwnerID>0</OwnerID>";
    }
    end = end + "</" + getListType() + "QueryRq>";
    return end;
  }

  @Override
  String deleteStart() {
    return "<ListDelRq><ListDelType>" + getListType() + "</ListDelType>";
  }

  @Override
  String deleteEnd() {
    return "</ListDelRq>";
  }

  /**
   * Subclasses can override this to reshape the escaped name; here it is returned as is.
   */
  String normalizeName(String name) {
    return name;
  }

  public NameQueryRequest(Object context) {
    super(context);
  }

  @Override
  protected void validate() throws EncodingException {}

  public void queryByName(String name) throws EncodingException {
    // Trimming comes before escaping, so a name of only spaces, for example "   ", becomes "" and
    // is rejected with code 110.
    name = XmlEscaper.escape(name.trim());

    if (name.equals("")) {
      throw new QbException(110, "A full name must be specified to GetByName.");
    }
    String formatted = normalizeName(name);

    send(requestHeader(3) + fullNameQueryStart() + formatted + fullNameQueryEnd() + requestFooter(), 3);
  }

  /**
   * Same as queryByName, but does not send request immediately.
   */
  public String buildByNameRequest(String name) throws EncodingException {
    String content = "";
    name = XmlEscaper.escape(name.trim());

    if (name.equals("")) {
      throw new QbException(110, "A full name must be specified to GetByName.");
    }
    String formatted = normalizeName(name);

    // In batch mode the request header and footer wrap the query; otherwise only the query element
    // is returned.
    if (batchMode) {
      content = requestHeader(3) + fullNameQueryStart() + formatted + fullNameQueryEnd() + requestFooter();
    } else {
      content = fullNameQueryStart() + formatted + fullNameQueryEnd();
    }
    return content;
  }

  /**
   * Build Name Query.
   *
   */
  @Override
  protected String buildRequest(PropertyRequest preq) throws EncodingException {
    if (preq.matches("GetByName")) {
      // A get of GetByName builds nothing and returns ""; a set builds the query from the given
      // value.
      if (preq.isGet()) {
        return "";
      }
      String name = preq.getValue();
      return buildByNameRequest(name);
    }
    return super.buildRequest(preq);
  }
}
