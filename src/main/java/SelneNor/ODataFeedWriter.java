package SelneNor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Writes the rows an operation pushes as an OData feed of an entity set, in Atom (here) or JSON
 * (ODataJsonWriter): its start, an entry a row with the columns the operation's info declares
 * (or, without an info, the row's own fields) less those $select leaves out, and its end with
 * the link to the next page when the server pages. A request for one entity (odata:itemquery)
 * is answered with that entry alone. What the answer is about comes from the data context the
 * OData service prepared (odata:container, odata:title, odata:select, odata:itemquery...).
 * <p>
 * As a ProcessingStep: afterProcess begins the answer, visit writes a row, beforeProcess ends it.
 */
class ODataFeedWriter extends ODataResponseWriter {

  protected String providerName = "";
  protected String entityTypeName = "";
  protected String entitySetName = "";
  /** The root of the service's URLs, ending with '/'. */
  protected String serviceRoot = "";
  /** The answer being written. */
  protected StringBuffer output = buffer;
  protected double odataVersion = VERSION_4_0;
  /** The data context of the request. */
  protected DataItem options = new DataItem();
  protected int rowCount = 0;
  protected int pendingCount = 0;
  protected boolean singleEntity = false;
  /** Whether the rows' own fields are written (the operation declares no columns). */
  protected boolean useRecordFields = true;
  /** The columns declared by the operation's info (FieldDefinition), by field name, in order. */
  protected Hashtable columns = new OrderedTable();
  /** The names of the columns $select asks for, in lower case ("*" for all); empty for all. */
  protected Hashtable selectedColumns = new Hashtable();
  /** The key of the row being written, as it follows the entity set in its URL: ('1') or (Id=1,Name='a'). */
  protected StringBuilder keyPredicate = new StringBuilder();

  private boolean started = false;

  /** Reads what the answer is about from the data context and the operation's info. */
  public void initialize(RequestContext pc) throws QbException3 {
    options = pc.getContext();
    odataVersion = defaultVersion;
    providerName = StringUtils2.emptyIfNull(options.getOptional("odata:container", true));
    entitySetName = StringUtils2.emptyIfNull(options.getOptional("odata:title", true));
    entityTypeName = entitySetName;
    singleEntity = "true".equalsIgnoreCase(options.getOptional("odata:itemquery", true));

    serviceRoot = StringUtils2.emptyIfNull(options.getOptional("odata:link", true));
    RecordSource source = RequestContext2.get();
    if (serviceRoot.length() == 0 && source != null && source.getResource() != null) {
      String url = StringUtils2.emptyIfNull(source.getResource().getUrl());
      String pathInfo = StringUtils2.emptyIfNull(source.getResource().getPathInfo());
      int q = url.indexOf('?');
      if (q >= 0)
        url = url.substring(0, q);
      if (pathInfo.length() > 0 && url.endsWith(pathInfo))
        url = url.substring(0, url.length() - pathInfo.length());
      serviceRoot = url;
    }
    if (serviceRoot.length() > 0 && !serviceRoot.endsWith("/"))
      serviceRoot += "/";

    selectedColumns.clear();
    String select = options.getOptional("odata:select", true);
    if (!StringUtils2.isEmpty(select))
      for (String s : select.split(","))
        if (s.trim().length() > 0)
          selectedColumns.put(s.trim().toLowerCase(), s.trim());

    columns.clear();
    if (currentOperation != null && currentOperation.attributes != null)
      for (int i = 0; i < currentOperation.attributes.size(); i++) {
        FieldDefinition f = (FieldDefinition) currentOperation.attributes.elementAt(i);
        if (!StringUtils2.isEmpty(f.name))
          columns.put(f.name, f);
      }
    useRecordFields = columns.isEmpty();
  }

  @Override
  public void afterProcess(RequestContext pc) throws QbException3 {
    super.afterProcess(pc);
    initialize(pc);
  }

  @Override
  public void visit(RequestContext pc, DataItem item) throws QbException3 {
    if (!started && !singleEntity)
      writeStart(pc, item);
    started = true;
    writeRecord(pc, item);
  }

  @Override
  public void beforeProcess(RequestContext pc) throws QbException3 {
    if (!started && !singleEntity)
      writeStart(pc, null);
    started = true;
    writeEnd(pc);
  }

  @Override
  public void onError(RequestContext pc, QbException3 e) throws QbException3 {
    writeError(pc, e);
  }

  /** Answers with the error instead of the feed. */
  protected void writeError(RequestContext pc, QbException3 e) throws QbException3 {
    buffer.setLength(0);
    super.onError(pc, e);
  }

  protected void writeStart(RequestContext pc, DataItem schema) throws QbException3 {
    output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
    output.append("<feed xml:base=\"").append(PathJoiner.escapeXml(serviceRoot)).append("\"");
    appendNamespaces();
    output.append(">\r\n");
    output.append(INDENT).append("<id>").append(PathJoiner.escapeXml(serviceRoot + entitySetName)).append("</id>\r\n");
    output.append(INDENT).append("<title type=\"text\">").append(PathJoiner.escapeXml(entitySetName)).append("</title>\r\n");
    output.append(INDENT).append("<updated>").append(now()).append("</updated>\r\n");
    output.append(INDENT).append("<link rel=\"self\" title=\"").append(PathJoiner.escapeXml(entitySetName))
        .append("\" href=\"").append(PathJoiner.escapeXml(entitySetName)).append("\" />\r\n");
    String count = options.getOptional("odata:return_count", true);
    if (!StringUtils2.isEmpty(count))
      output.append(INDENT).append("<m:count>").append(PathJoiner.escapeXml(count)).append("</m:count>\r\n");
  }

  protected void writeRecord(RequestContext pc, DataItem record) throws QbException3 {
    rowCount++;
    prepareRecord(record);
    String type = providerName + "." + entityTypeName;
    String href = entitySetName + keyPredicate;
    if (singleEntity) {
      output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
      output.append("<entry xml:base=\"").append(PathJoiner.escapeXml(serviceRoot)).append("\"");
      appendNamespaces();
      output.append(">\r\n");
    } else {
      output.append(INDENT).append("<entry>\r\n");
    }
    output.append(INDENT_2).append("<id>").append(PathJoiner.escapeXml(serviceRoot + href)).append("</id>\r\n");
    output.append(INDENT_2).append("<category term=\"").append(PathJoiner.escapeXml(type)).append("\" scheme=\"").append(schemeNamespace()).append("\" />\r\n");
    output.append(INDENT_2).append("<link rel=\"edit\" title=\"").append(PathJoiner.escapeXml(entityTypeName)).append("\" href=\"").append(PathJoiner.escapeXml(href)).append("\" />\r\n");
    output.append(INDENT_2).append("<title />\r\n");
    output.append(INDENT_2).append("<updated>").append(now()).append("</updated>\r\n");
    output.append(INDENT_2).append("<author><name /></author>\r\n");
    output.append(INDENT_2).append("<content type=\"application/xml\">\r\n");
    output.append(INDENT_3).append("<m:properties>\r\n");
    Enumeration keys = useRecordFields ? record.getFieldNames((String) null, false).elements() : columns.keys();
    while (keys.hasMoreElements()) {
      String alias = (String) keys.nextElement();
      String name = getColumnName(alias);
      if (selectedColumns.size() > 0 && !selectedColumns.containsKey("*") && !selectedColumns.containsKey(name.toLowerCase()))
        continue;
      output.append(INDENT_4);
      writeField(useRecordFields ? alias : name, getColumnType(alias), record.getFieldValue(alias));
      output.append("\r\n");
    }
    output.append(INDENT_3).append("</m:properties>\r\n");
    output.append(INDENT_2).append("</content>\r\n");
    output.append(singleEntity ? "" : INDENT).append("</entry>\r\n");
    pendingCount++;
    if (pendingCount > 150) {
      flush(pc);
      pendingCount = 0;
    }
  }

  protected void writeEnd(RequestContext pc) throws QbException3 {
    if (!singleEntity) {
      String href = getNextLink(pc);
      if (!StringUtils2.isEmpty(href))
        output.append(INDENT).append("<link rel=\"next\" href=\"").append(PathJoiner.escapeXml(href)).append("\" />\r\n");
      output.append("</feed>");
    }
    flush(pc);
  }

  private void appendNamespaces() {
    output.append(" xmlns=\"").append(ATOM_NAMESPACE).append("\"");
    output.append(" xmlns:d=\"").append(dataNamespace()).append("\"");
    output.append(" xmlns:m=\"").append(metadataNamespace()).append("\"");
  }

  /** Finds the key of the record, as keyPredicate. */
  protected void prepareRecord(DataItem record) throws QbException3 {
    keyPredicate.setLength(0);
    Vector keys = new Vector();
    Enumeration e = columns.elements();
    while (e.hasMoreElements()) {
      FieldDefinition f = (FieldDefinition) e.nextElement();
      if (f.key)
        keys.add(f);
    }
    if (keys.isEmpty())
      return;
    keyPredicate.append('(');
    for (int i = 0; i < keys.size(); i++) {
      FieldDefinition f = (FieldDefinition) keys.get(i);
      if (i > 0)
        keyPredicate.append(',');
      if (keys.size() > 1)
        keyPredicate.append(getColumnName(f.name)).append('=');
      keyPredicate.append(keyLiteral(getColumnType(f.name), record.getFieldValue(f.name)));
    }
    keyPredicate.append(')');
  }

  private static String keyLiteral(String type, String value) {
    if (value == null)
      return "null";
    String t = type.toLowerCase();
    if (t.equals("int") || t.equals("integer") || t.equals("long") || t.equals("int32") || t.equals("int64") || t.equals("int16"))
      return value;
    return "'" + value.replace("'", "''") + "'";
  }

  /** Separates two members of a JSON object. */
  protected void writeSeparator() {
    appendSeparator();
  }

  /** The name the column is given in the answer: its alias, else its name (without a prefix). */
  protected String getColumnName(String alias) {
    FieldDefinition f = (FieldDefinition) columns.get(alias);
    String name = f == null ? alias : (StringUtils2.isEmpty(f.alias) ? f.name : f.alias);
    int colon = name.indexOf(':');
    return colon >= 0 ? name.substring(colon + 1) : name;
  }

  /** The column's data type as its info declares it; "string" when not declared. */
  protected String getColumnType(String alias) {
    FieldDefinition f = (FieldDefinition) columns.get(alias);
    return f == null || StringUtils2.isEmpty(f.dataType) ? "string" : f.dataType;
  }

  /** Writes a property of the entry: a JSON member, or an Atom d: element with its m:type. */
  protected void writeField(String name, String type, String value) throws QbException3 {
    if (isJsonFormat()) {
      writeTypedProperty(name, type, value);
      return;
    }
    String edm = edmType(type);
    output.append("<d:").append(name);
    if (!edm.equals(EDM_STRING_TYPE))
      output.append(" m:type=\"").append(edm).append("\"");
    if (value == null) {
      output.append(" m:null=\"true\" />");
      return;
    }
    String text = edm.equals(EDM_DATETIME_TYPE) ? formatDate(value, VERSION_3_0) : value;
    output.append(">").append(PathJoiner.escapeXml(text)).append("</d:").append(name).append(">");
  }

  private static String edmType(String type) {
    String t = type == null ? "" : type.toLowerCase();
    if (t.equals("datetime") || t.equals("date"))
      return EDM_DATETIME_TYPE;
    if (t.equals("int") || t.equals("integer") || t.equals("int32"))
      return EDM_INT32_TYPE;
    if (t.equals("long") || t.equals("int64"))
      return "Edm.Int64";
    if (t.equals("bool") || t.equals("boolean"))
      return EDM_BOOLEAN_TYPE;
    if (t.equals("double"))
      return EDM_DOUBLE_TYPE;
    if (t.equals("decimal"))
      return EDM_DECIMAL_TYPE;
    return EDM_STRING_TYPE;
  }

  protected void flush(RequestContext pc) throws QbException3 {
    flushBuffer(pc);
  }

  /**
   * The URL of the next page where the server pages (odata:serverpagingsize) and this page is
   * full: the entity set, skipping the rows given so far; null otherwise.
   */
  protected String getNextLink(RequestContext pc) throws QbException3 {
    int pageSize = StringUtils2.toInt(options.getOptional("odata:serverpagingsize", true), 0);
    if (pageSize <= 0 || rowCount < pageSize)
      return null;
    int skip = StringUtils2.toInt(options.getOptional("odata:skip", true), 0) + rowCount;
    StringBuilder href = new StringBuilder(serviceRoot).append(entitySetName).append("?$skip=").append(skip);
    String select = options.getOptional("odata:select", true);
    if (!StringUtils2.isEmpty(select))
      href.append("&$select=").append(select);
    return href.toString();
  }

  private static String now() {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date());
  }

  /** A table whose keys come in the order they were put. */
  private static final class OrderedTable extends Hashtable {
    private static final long serialVersionUID = 1L;
    private final Vector order = new Vector();

    @Override
    public synchronized Object put(Object key, Object value) {
      if (!containsKey(key))
        order.add(key);
      return super.put(key, value);
    }

    @Override
    public synchronized void clear() {
      order.clear();
      super.clear();
    }

    @Override
    public synchronized Enumeration keys() {
      return new Vector(order).elements();
    }

    @Override
    public synchronized Enumeration elements() {
      Vector values = new Vector();
      for (Object k : order)
        values.add(get(k));
      return values.elements();
    }
  }
}
