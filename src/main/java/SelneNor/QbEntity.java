package SelneNor;

/**
 * A QuickBooks object with typed fields (a transaction or a list object): read from its XxxRet
 * aggregate, written as XxxAddRq / XxxModRq, read by id with XxxQueryRq and deleted with
 * TxnDelRq / ListDelRq. Its properties are also read and changed by name through
 * {@link #config(String)}.
 */
public abstract class QbEntity extends QbxmlComponent
{
  public static final int ADD = 0;
  public static final int MOD = 1;
  public static final int DELETE = 2;
  public static final int QUERY = 3;
  private static final String[] OPERATIONS = { "Add", "Mod", "Del", "Query" };

  /** The fields, in the order QBXML writes them. */
  protected QbField[] columns = new QbField[0];
  protected int columnCount = 0;
  /** The component that owns the object. */
  protected QbEntry entry;
  protected Object root;
  protected StringField2 exchangeRate;
  /** Set while the owner gives the properties their first values. */
  public boolean initializing = false;
  /** The last aggregate read. */
  protected XmlEscaper lastRet = null;
  private boolean openedByRequest = false;

  protected QbEntity(Object root)
  {
    this.root = root;
  }

  /** Creates the fields. */
  protected abstract void initFields();

  // ---------------------------------------------------------------- names

  /** The QBXML name of the object ("Invoice"); subclasses override one of the three names. */
  String getTypeName()
  {
    return getEntityName();
  }

  String getEntityName()
  {
    return getElementName();
  }

  String getElementName()
  {
    throw new QbException(904, "Internal error: " + getClass().getSimpleName() + " names no QBXML object.");
  }

  // ---------------------------------------------------------------- request fields

  /** The first and last field written in requests (-1: no bound). Subclasses override one name. */
  int getMinVersion() { return getMinIndex(); }
  int getMinIndex() { return getMinUsage(); }
  int getMinUsage() { return -1; }
  int getMaxVersion() { return getMaxIndex(); }
  int getMaxIndex() { return getMaxUsage(); }
  int getMaxUsage() { return -1; }

  /** The usage of a field whose usage depends on the object (usage 3). */
  protected int fieldUsage(int index, int mode) throws EncodingException
  {
    return usageFor(index, mode);
  }

  protected int usageFor(int index, int mode) throws EncodingException
  {
    throw new QbException(904, "Internal error: Unknown usage for field " + index);
  }

  /** Checks that the QBXML version allows modifying the object; any version does by default. */
  protected void validateVersion() throws EncodingException
  {
    checkVersion();
  }

  protected void checkVersion() throws EncodingException
  {
    if (versionNumber(qbxmlVersion) <= 0)
      throw new QbException(752, "QBXMLVersion is not set.");
  }

  public boolean versionAtLeast(String required)
  {
    return isVersionAtLeast(required);
  }

  /** The field holding the object's id (TxnID or ListID), or null. */
  protected QbField getIdField()
  {
    for (QbField col : columns)
      if (col != null && (col.getTagName().equals("TxnID") || col.getTagName().equals("ListID")))
        return col;
    return null;
  }

  protected String getIdTag()
  {
    QbField id = getIdField();
    return id == null ? "TxnID" : id.getTagName();
  }

  public boolean isTransaction()
  {
    return getIdTag().equals("TxnID");
  }

  /** The object's id, "" before it is read or added. */
  public String getObjectId()
  {
    QbField id = getIdField();
    return id == null ? "" : id.valueText();
  }

  private int usage(int index, int mode) throws EncodingException
  {
    int u = columns[index].lengthOf(mode);
    return u == QbField.OWNER_DECIDES ? fieldUsage(index, mode) : u;
  }

  /** The fields of an Add (mode 0) or Mod (mode 1) request. */
  protected String buildFields(int mode) throws EncodingException
  {
    StringBuilder sb = new StringBuilder();
    int first = Math.max(0, getMinVersion());
    int last = getMaxVersion() < 0 ? columns.length - 1 : Math.min(columns.length - 1, getMaxVersion());
    for (int i = first; i <= last; i++)
    {
      QbField col = columns[i];
      if (col == null || !col.isIncluded())
        continue;
      int u = usage(i, mode);
      if (u == QbField.EXCLUDED)
        continue;
      if (!col.isSupported(qbxmlVersion))
        continue;
      if (col.isRestricted() && !col.isAssigned())
        continue;
      if (mode == MOD && u == QbField.OPTIONAL && !col.isModified())
        continue;
      if (!col.isSet())
      {
        if (u == QbField.REQUIRED && !col.isOptional())
          throw new QbException(201, "Required field " + col.getFieldName() + " unspecified.");
        continue;
      }
      sb.append(col.format(mode));
    }
    return sb.toString();
  }

  /** The IncludeRetElement elements of the IncludeRetElements setting. */
  protected String getRequestHeader()
  {
    StringBuilder sb = new StringBuilder();
    String include = settings.get("IncludeRetElements");
    if (include != null)
      for (String e : include.split(","))
        if (e.trim().length() > 0)
          sb.append("<IncludeRetElement>").append(XmlEscaper.escape(e.trim())).append("</IncludeRetElement>");
    return sb.toString();
  }

  public String buildAddRequest() throws EncodingException
  {
    String t = getTypeName();
    return "<" + t + "AddRq><" + t + "Add>" + buildFields(ADD) + "</" + t + "Add>" + getRequestHeader() + "</" + t + "AddRq>";
  }

  public String buildModRequest() throws EncodingException
  {
    validateVersion();
    if (getObjectId().length() == 0)
      throw new QbException(201, "The id of the " + getTypeName() + " to modify is not set.");
    String t = getTypeName();
    return "<" + t + "ModRq><" + t + "Mod>" + buildFields(MOD) + "</" + t + "Mod>" + getRequestHeader() + "</" + t + "ModRq>";
  }

  /** Whether a query by id asks for the transaction's lines too (IncludeLineItems). */
  boolean readsLines()
  {
    return false;
  }

  /** The end of a query by id: the id element and the request closed. */
  String getClosingTag()
  {
    return "</" + getIdTag() + ">" + (readsLines() ? "<IncludeLineItems>true</IncludeLineItems>" : "") + getRequestHeader()
        + "</" + getTypeName() + "QueryRq>";
  }

  public String buildQueryRequest(String id)
  {
    return "<" + getTypeName() + "QueryRq><" + getIdTag() + ">" + XmlEscaper.escape(id) + getClosingTag();
  }

  public String buildDeleteRequest(String id)
  {
    String kind = isTransaction() ? "Txn" : "List";
    return "<" + kind + "DelRq><" + kind + "DelType>" + getTypeName() + "</" + kind + "DelType><" + getIdTag() + ">"
        + XmlEscaper.escape(id) + "</" + getIdTag() + "></" + kind + "DelRq>";
  }

  // ---------------------------------------------------------------- operations

  /** Adds the object to QuickBooks and reads back what QuickBooks stored. */
  public void add() throws EncodingException
  {
    exchange(buildAddRequest(), ADD);
  }

  /** Sends the changed fields of the object as a modification. */
  public void update() throws EncodingException
  {
    exchange(buildModRequest(), MOD);
  }

  /** Reads the object with the given id. */
  public void get(String id) throws EncodingException
  {
    if (id == null || id.length() == 0)
      throw new QbException(201, "The id of the " + getTypeName() + " to read is not set.");
    // IncludeRetElements limits the reply of an add or a modification; a read by id takes the whole
    // object, which a modification starts from
    String include = settings.remove("IncludeRetElements");
    try
    {
      exchange(buildQueryRequest(id), QUERY);
    }
    finally
    {
      if (include != null)
        settings.put("IncludeRetElements", include);
    }
  }

  /** Deletes the object with the given id. */
  public void delete(String id) throws EncodingException
  {
    if (id == null || id.length() == 0)
      throw new QbException(201, "The id of the " + getTypeName() + " to delete is not set.");
    exchange(buildDeleteRequest(id), DELETE);
  }

  public void delete() throws EncodingException
  {
    delete(getObjectId());
  }

  private void exchange(String message, int op) throws EncodingException
  {
    if (requestId.length() > 0)
      message = message.replaceFirst("Rq>", "Rq requestID=\"" + XmlEscaper.escape(requestId) + "\">");
    if (requestMode == OFFLINE)
    {
      requestXml = frameRequest(message);
      return;
    }
    readReply(sendMessages(message), op);
  }

  // ---------------------------------------------------------------- request options

  public static final int ONLINE = 0;
  public static final int OFFLINE = 1;
  /** Online requests are sent; offline ones are only built (see {@link #getRequestAggregate()}). */
  protected int requestMode = ONLINE;
  /** The requestID attribute of the requests, when set. */
  protected String requestId = "";

  public int getRequestMode()
  {
    return requestMode;
  }

  public void setRequestMode(int mode) throws EncodingException
  {
    if (mode != ONLINE && mode != OFFLINE)
      throw new QbException(104, "Invalid request mode " + mode + ".");
    requestMode = mode;
  }

  public String getRequestId()
  {
    return requestId;
  }

  public void setRequestId(String id)
  {
    requestId = id == null ? "" : id;
  }

  /**
   * The request the object would send now: a modification when it has an id, else an addition;
   * the whole QBXML document when FullRequest=True is set.
   */
  public String getRequestAggregate() throws EncodingException
  {
    String message = getObjectId().length() > 0 ? buildModRequest() : buildAddRequest();
    return isSettingTrue("FullRequest") ? frameRequest(message) : message;
  }

  /** Keeps a request aggregate as the last request (it is not sent). */
  public void setRequestAggregate(String xml)
  {
    requestXml = xml == null ? "" : xml;
  }

  /** Reads the object from a reply (or an XxxRet aggregate) given as text. */
  public void setResponseAggregate(String xml) throws EncodingException
  {
    responseXml = xml == null ? "" : xml;
    load(xml);
  }

  /** Gives every field and setting its first value again. */
  public void reset() throws EncodingException
  {
    initFields();
    settings.clear();
    requestXml = "";
    responseXml = "";
    lastRet = null;
    requestMode = ONLINE;
    requestId = "";
  }

  /** The value of a custom field (DataExtRet) of the object as last read, "" when absent. */
  public String getCustomField(String name)
  {
    if (lastRet == null)
      return "";
    for (XmlEscaper ext : lastRet.getChildren())
      if (ext.getName().equals("DataExtRet") && ext.getChildText("DataExtName").equals(name))
        return ext.getChildText("DataExtValue");
    return "";
  }

  /** Sets a custom field of the object in QuickBooks (DataExtModRq, owner 0). */
  public void setCustomField(String name, String value) throws EncodingException
  {
    String id = getObjectId();
    if (id.length() == 0)
      throw new QbException(201, "The " + getTypeName() + " must be read or added before its custom fields are set.");
    String kind = isTransaction() ? "Txn" : "List";
    String message = "<DataExtModRq><DataExtMod><OwnerID>0</OwnerID><DataExtName>" + XmlEscaper.escape(name) + "</DataExtName><"
        + kind + "DataExtType>" + getTypeName() + "</" + kind + "DataExtType><" + getIdTag() + ">" + XmlEscaper.escape(id) + "</"
        + getIdTag() + "><DataExtValue>" + XmlEscaper.escape(value == null ? "" : value) + "</DataExtValue></DataExtMod></DataExtModRq>";
    readResponse(sendMessages(message), "DataExtModRs");
  }

  private void readReply(String reply, int op) throws EncodingException
  {
    String rs = op == DELETE ? (isTransaction() ? "TxnDelRs" : "ListDelRs") : getTypeName() + OPERATIONS[op] + "Rs";
    XmlEscaper x = readResponse(reply, rs);
    if (op == DELETE)
      return;
    if (x.getCount() == 0)
    {
      if (op == QUERY)
        throw new QbException(702, getStatusCode() != 0 && getStatusMessage().length() > 0 ? getStatusMessage() : "The object requested does not exist in QuickBooks.");
      return;
    }
    x.select("[1]");
    load(x.getXml());
  }

  /** Opens the connection for a request unless it is open. */
  protected void beginRequest() throws EncodingException
  {
    openedByRequest = !connectionOpen;
    if (openedByRequest)
      openConnection();
  }

  /** Closes the connection a request opened. */
  protected void endRequest() throws EncodingException
  {
    if (openedByRequest)
      closeConnection();
    openedByRequest = false;
  }

  /** The start of a QBXML request document. */
  protected String buildRequestHeader(int op)
  {
    return "<?xml version=\"1.0\" ?><?qbxml version=\"" + qbxmlVersion + "\"?><QBXML><QBXMLMsgsRq onError=\"stopOnError\">";
  }

  protected String getRequestFooter()
  {
    return "</QBXMLMsgsRq></QBXML>";
  }

  /** Sends a whole request document for an operation (0 Add, 1 Mod, 2 Del, 3 Query) and reads the reply. */
  protected void sendRequest(String document, int op) throws EncodingException
  {
    readReply(post(document), op);
  }

  protected int countChildren(String fragment) throws EncodingException
  {
    return XmlEscaper.countElements(fragment);
  }

  /** The text of an element of the last aggregate read, "" when absent. */
  protected String getResponseField(String name)
  {
    return lastRet == null ? "" : lastRet.findText(name);
  }

  // ---------------------------------------------------------------- reading

  /** Reads the object from its XxxRet aggregate (or the first one of a whole reply). */
  public void load(String xml) throws EncodingException
  {
    XmlEscaper doc = new XmlEscaper(xml);
    doc.select("/[1]");
    if (doc.getName().equals("QBXML"))
    {
      if (!doc.hasNode("/QBXML/QBXMLMsgsRs/[1]/[1]"))
        throw new QbException(702, "The object requested does not exist in QuickBooks.");
      doc.select("/QBXML/QBXMLMsgsRs/[1]/[1]");
    }
    String retXml = doc.getXml();
    if (responseXml.length() == 0)
      responseXml = retXml; // an object read from a query's result has that aggregate as its response
    initFields();
    XmlEscaper ret = new XmlEscaper(retXml);
    ret.select("/[1]");
    for (XmlEscaper child : ret.getChildren())
    {
      String name = child.getName();
      QbField col = findColumnByTag(name);
      if (col != null)
        col.load(child);
      else
        addLineItem(child);
    }
    parseResponse(new XmlEscaper(retXml));
  }

  /** The field read from an element of the aggregate, or null. */
  protected QbField findColumnByTag(String name)
  {
    for (QbField col : columns)
    {
      if (col == null)
        continue;
      if (col instanceof BaseField ? ((BaseField)col).isItemElement(name) : col.getTagName().equals(name))
        return col;
    }
    return null;
  }

  /** An element of the aggregate that no field takes: the base keeps none of them. */
  protected void addLineItem(XmlEscaper item) throws EncodingException
  {
    // elements unknown to the object's fields are not kept
  }

  /** Called with the aggregate after its fields are read; keeps it for {@link #getResponseField(String)}. */
  protected void parseResponse(XmlEscaper ret) throws EncodingException
  {
    if (ret.hasNode("/[1]"))
      ret.select("/[1]");
    lastRet = ret;
  }

  // ---------------------------------------------------------------- properties

  /** The field with the given property name (or element name), or null. */
  protected QbField findColumn(String name)
  {
    for (QbField col : columns)
      if (col != null && (col.getFieldName().equalsIgnoreCase(name) || col.getTagName().equalsIgnoreCase(name)))
        return col;
    return null;
  }

  /**
   * Reads or changes a property by name; null when the object has no such property. The
   * subclasses override one of getCustomProperty, getPropertyValue or handleProperty, which call
   * each other in that order and end in the fields.
   */
  protected String getCustomProperty(PropertyRequest request) throws EncodingException
  {
    return getPropertyValue(request);
  }

  protected String getPropertyValue(PropertyRequest request) throws EncodingException
  {
    return handleProperty(request);
  }

  protected String handleProperty(PropertyRequest request) throws EncodingException
  {
    QbField col = findColumn(request.getName());
    if (col == null)
      return null;
    if (request.isGet())
    {
      if (col instanceof BaseField)
        return String.valueOf(((BaseField)col).getCount());
      return col.valueText();
    }
    col.setFromXml(request.getValue());
    col.setAssigned(true);
    return "";
  }

  @Override
  protected String configValue(String name) throws EncodingException
  {
    String v = getCustomProperty(new PropertyRequest(name, "", true));
    return v != null ? v : super.configValue(name);
  }

  @Override
  protected void applyConfig(String name, String value) throws EncodingException
  {
    if (getCustomProperty(new PropertyRequest(name, value, false)) == null)
      super.applyConfig(name, value);
  }
}
