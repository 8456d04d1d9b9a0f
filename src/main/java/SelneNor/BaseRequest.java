package SelneNor;

/**
 * A QuickBooks object read, deleted or voided by its id with a request framed from parts its
 * subclasses give: the opening and closing of the query (whose opening ends with the id's start
 * tag), of the delete and of the void request. A list object names these parts listIdQueryStart /
 * listIdQueryEnd / deleteStart / deleteEnd, a transaction queryOpen / queryClose / deleteOpen /
 * deleteClose; either set is used. In batch mode requests are built but not sent.
 */
abstract class BaseRequest extends QbEntity
{
  public static final int VOID = 6;

  /** Requests are only built (to be sent in a batch by the caller). */
  protected boolean batchMode = false;

  protected BaseRequest(Object root)
  {
    super(root);
  }

  // ---------------------------------------------------------------- request parts

  /** The QBXML object name of the requests (e.g. "Customer"). */
  String getListType()
  {
    return getTypeName();
  }

  String queryOpen() { return listIdQueryStart(); }
  String queryClose() { return listIdQueryEnd(); }
  String deleteOpen() { return deleteStart(); }
  String deleteClose() { return deleteEnd(); }

  String listIdQueryStart()
  {
    return "<" + getListType() + "QueryRq><" + getIdTag() + ">";
  }

  String listIdQueryEnd()
  {
    return "</" + getIdTag() + ">" + getQueryOptions() + "</" + getListType() + "QueryRq>";
  }

  String deleteStart()
  {
    String kind = isTransaction() ? "Txn" : "List";
    return "<" + kind + "DelRq><" + kind + "DelType>" + getListType() + "</" + kind + "DelType>";
  }

  String deleteEnd()
  {
    return isTransaction() ? "</TxnDelRq>" : "</ListDelRq>";
  }

  /** The IncludeRetElement elements of the IncludeRetElements setting. */
  String getQueryOptions()
  {
    String include = settings.get("IncludeRetElements");
    StringBuilder sb = new StringBuilder();
    if (include != null)
      for (String e : include.split(","))
        if (e.trim().length() > 0)
          sb.append("<IncludeRetElement>").append(XmlEscaper.escape(e.trim())).append("</IncludeRetElement>");
    return sb.toString();
  }

  String queryOptions() { return getQueryOptions(); }

  /** Whether queries leave out the OwnerID element (setting OmitOwnerID). */
  boolean omitOwnerId()
  {
    return isSettingTrue("OmitOwnerID");
  }

  /** Whether the QBXML version is one of QuickBooks Point of Sale (qbposxml). */
  boolean isPointOfSale()
  {
    return qbxmlVersion.toUpperCase().startsWith("POS") || isSettingTrue("QBPOS");
  }

  boolean supportsVersion(String required)
  {
    return isVersionAtLeast(required);
  }

  protected String requestHeader(int op)
  {
    return buildRequestHeader(op);
  }

  protected String requestFooter()
  {
    return getRequestFooter();
  }

  /** Checks the object before a request is built from it. */
  protected void validate() throws EncodingException
  {
    validateVersion();
  }

  /** Reads the object's fields from an XxxRet aggregate. */
  protected void applyEscaper(XmlEscaper escaper) throws EncodingException
  {
    load(escaper.getXml());
  }

  // ---------------------------------------------------------------- building and sending

  /** A whole request document for the object's own id. */
  protected String buildRequest(int op, String open, String close) throws EncodingException
  {
    return buildRequest(op, open, close, getObjectId());
  }

  /** A whole request document: the query's opening holds the id's start tag, the others get the id element. */
  protected String buildRequest(int op, String open, String close, String id) throws EncodingException
  {
    validate();
    if (id == null || id.trim().length() == 0)
      throw new QbException(110, "An id must be specified.");
    String idXml = op == QUERY ? XmlEscaper.escape(id.trim()) : "<" + getIdTag() + ">" + XmlEscaper.escape(id.trim()) + "</" + getIdTag() + ">";
    return requestHeader(op) + open + idXml + close + requestFooter();
  }

  /**
   * The request a property asks for: Get=id (a query) or Delete=id; in batch mode the whole
   * document, otherwise only the message request.
   */
  protected String buildRequest(PropertyRequest preq) throws EncodingException
  {
    String document;
    if (preq.matches("Get"))
      document = buildRequest(QUERY, queryOpen(), queryClose(), preq.getValue());
    else if (preq.matches("Delete"))
      document = buildRequest(DELETE, deleteOpen(), deleteClose(), preq.getValue());
    else
      throw new QbException(111, "Unknown request: " + preq.getName());
    if (batchMode)
      return document;
    return document.substring(requestHeader(preq.matches("Get") ? QUERY : DELETE).length(), document.length() - requestFooter().length());
  }

  /** Sends a whole request document for an operation; a void (6) reads a TxnVoidRs. */
  @Override
  protected void sendRequest(String document, int op) throws EncodingException
  {
    if (op == VOID)
      readResponse(post(document), "TxnVoidRs");
    else
      super.sendRequest(document, op);
  }

  protected void send(String document, int op) throws EncodingException
  {
    sendRequest(document, op);
  }
}
