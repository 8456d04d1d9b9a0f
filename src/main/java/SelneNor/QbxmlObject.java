package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * A QuickBooks object read and written as QBXML: an XxxRet aggregate loaded from a reply (its
 * values read by element name, "A.B" for a child of an aggregate), and the properties of an
 * XxxAdd or XxxMod request, in the order they are set. The object name ("Customer") and type
 * ("List" objects have a ListID, "Txn" objects a TxnID) name the requests.
 */
public class QbxmlObject extends QbxmlComponent
{
  protected String objectName = "";
  protected String objectType = "List";
  /** The loaded XxxRet aggregate, or null. */
  protected XmlEscaper ret = null;
  protected String retXml = "";
  /** Properties of the next Add/Mod request: {name, value, "xml" or "text"}. */
  protected final List<String[]> properties = new ArrayList<String[]>();

  public QbxmlObject()
  {
  }

  public QbxmlObject(String objectName, String objectType)
  {
    this.objectName = objectName;
    this.objectType = objectType;
  }

  public String getObjectName()
  {
    return objectName;
  }

  public void setObjectName(String name)
  {
    objectName = name == null ? "" : name.trim();
  }

  /** "List" or "Txn". */
  public void setObjectType(String type) throws EncodingException
  {
    if (type == null || type.trim().length() == 0)
      return;
    if (!type.trim().equalsIgnoreCase("List") && !type.trim().equalsIgnoreCase("Txn"))
      throw new QbException(104, "Invalid object type " + type + ": List or Txn expected.");
    objectType = type.trim().equalsIgnoreCase("List") ? "List" : "Txn";
  }

  public String getObjectType()
  {
    return objectType;
  }

  protected String idElement()
  {
    return objectType.equals("Txn") ? "TxnID" : "ListID";
  }

  private void requireName() throws EncodingException
  {
    if (objectName.length() == 0)
      throw new QbException(201, "The object name must be set.");
  }

  // ---------------------------------------------------------------- loading

  /** Loads an XxxRet aggregate, or the first XxxRet of a whole QBXML reply. */
  public void load(String xml) throws EncodingException
  {
    XmlEscaper doc = new XmlEscaper(xml);
    doc.select("/[1]");
    if (doc.getName().equals("QBXML"))
    {
      doc.select("/QBXML/QBXMLMsgsRs/[1]");
      if (doc.getCount() == 0)
        throw new QbException(702, "The object requested does not exist in QuickBooks.");
      doc.select("/QBXML/QBXMLMsgsRs/[1]/[1]");
    }
    retXml = doc.getXml();
    ret = new XmlEscaper(retXml);
    ret.select("/[1]");
    String tag = ret.getName();
    if (objectName.length() == 0 && tag.endsWith("Ret"))
      objectName = tag.substring(0, tag.length() - 3);
    if (ret.hasNode("/[1]/TxnID"))
      objectType = "Txn";
    loaded();
  }

  /** Called after an aggregate is loaded. */
  protected void loaded() throws EncodingException
  {
  }

  public boolean isLoaded()
  {
    return ret != null;
  }

  /** The loaded aggregate as XML. */
  public String getRetXml()
  {
    return retXml;
  }

  private static String path(String name)
  {
    return "/[1]/" + name.replace('.', '/');
  }

  /**
   * The value of a child of the loaded aggregate: the text of a simple element, the XML of an
   * aggregate, "" when absent.
   */
  public String get(String name)
  {
    if (ret == null || name == null || name.length() == 0)
      return "";
    XmlEscaper x;
    try
    {
      x = new XmlEscaper(retXml);
      if (!x.hasNode(path(name)))
        return "";
      x.select(path(name));
    }
    catch (EncodingException e)
    {
      return "";
    }
    return x.getCount() > 0 ? x.getXml() : x.getText();
  }

  /** The number of children of the loaded aggregate with the given (dotted) name. */
  public int count(String name)
  {
    if (ret == null)
      return 0;
    int n = 0;
    while (ret.hasNode(path(name) + "[" + (n + 1) + "]"))
      n++;
    return n;
  }

  // ---------------------------------------------------------------- requests

  /** Reads an object by its ListID or TxnID. */
  public void fetch(String id) throws EncodingException
  {
    requireName();
    query("<" + idElement() + ">" + XmlEscaper.escape(id) + "</" + idElement() + ">");
  }

  /** Reads a list object by its FullName. */
  public void fetchByName(String fullName) throws EncodingException
  {
    requireName();
    query("<FullName>" + XmlEscaper.escape(fullName) + "</FullName>");
  }

  private void query(String filter) throws EncodingException
  {
    String include = settings.get("IncludeRetElements");
    StringBuilder sb = new StringBuilder("<" + objectName + "QueryRq>" + filter);
    if (include != null)
      for (String e : include.split(","))
        if (e.trim().length() > 0)
          sb.append("<IncludeRetElement>").append(XmlEscaper.escape(e.trim())).append("</IncludeRetElement>");
    sb.append("</").append(objectName).append("QueryRq>");
    String reply = sendMessages(sb.toString());
    XmlEscaper rs = readResponse(reply, objectName + "QueryRs");
    if (rs.getCount() == 0)
      throw new QbException(702, statusCode != 0 && statusMessage.length() > 0 ? statusMessage : "The object requested does not exist in QuickBooks.");
    rs.select("[1]");
    load(rs.getXml());
  }

  /** Sets a property of the next Add/Mod request ("A.B" writes B inside aggregate A). */
  public void setValue(String name, String value) throws EncodingException
  {
    put(name, value == null ? "" : value, "text");
  }

  /** Sets a property to a ready XML aggregate (e.g. an address). */
  public void setXmlValue(String name, String xml) throws EncodingException
  {
    put(name, xml == null ? "" : xml, "xml");
  }

  private void put(String name, String value, String kind) throws EncodingException
  {
    if (name == null || name.trim().length() == 0)
      throw new QbException(303, "A property name is required.");
    for (String[] p : properties)
      if (p[0].equals(name))
      {
        p[1] = value;
        p[2] = kind;
        return;
      }
    properties.add(new String[] { name, value, kind });
  }

  /** The value of a property set for the next request, or "" when unset. */
  public String getValueSet(String name)
  {
    for (String[] p : properties)
      if (p[0].equals(name))
        return p[1];
    return "";
  }

  /** Forgets the properties set and the loaded aggregate. */
  public void clear()
  {
    properties.clear();
    ret = null;
    retXml = "";
  }

  /** The properties as elements; consecutive properties "A.x", "A.y" share one aggregate A. */
  protected String propertiesXml()
  {
    StringBuilder sb = new StringBuilder();
    String open = "";
    for (String[] p : properties)
    {
      String name = p[0];
      int dot = name.indexOf('.');
      String group = dot > 0 ? name.substring(0, dot) : "";
      if (!group.equals(open))
      {
        if (open.length() > 0)
          sb.append("</").append(open).append('>');
        if (group.length() > 0)
          sb.append('<').append(group).append('>');
        open = group;
      }
      String leaf = dot > 0 ? name.substring(dot + 1) : name;
      if (p[2].equals("xml"))
        sb.append(XmlEscaper.retag(p[1], leaf));
      else
        sb.append('<').append(leaf).append('>').append(XmlEscaper.escape(p[1])).append("</").append(leaf).append('>');
    }
    if (open.length() > 0)
      sb.append("</").append(open).append('>');
    return sb.toString();
  }

  /** Whether the properties name the object (ListID or TxnID), making the request a Mod. */
  protected boolean isModification()
  {
    return getValueSet("ListID").length() > 0 || getValueSet("TxnID").length() > 0;
  }

  /** The XxxAddRq or XxxModRq of the properties set. */
  public String buildRequest() throws EncodingException
  {
    requireName();
    String verb = isModification() ? "Mod" : "Add";
    StringBuilder sb = new StringBuilder();
    sb.append('<').append(objectName).append(verb).append("Rq>");
    sb.append('<').append(objectName).append(verb).append('>');
    sb.append(propertiesXml());
    sb.append("</").append(objectName).append(verb).append('>');
    String include = settings.get("IncludeRetElements");
    if (include != null)
      for (String e : include.split(","))
        if (e.trim().length() > 0)
          sb.append("<IncludeRetElement>").append(XmlEscaper.escape(e.trim())).append("</IncludeRetElement>");
    sb.append("</").append(objectName).append(verb).append("Rq>");
    return sb.toString();
  }

  /** Sends the Add or Mod request of the properties set and loads the object QuickBooks returns. */
  public void submit() throws EncodingException
  {
    String verb = isModification() ? "Mod" : "Add";
    String reply = sendMessages(buildRequest());
    XmlEscaper rs = readResponse(reply, objectName + verb + "Rs");
    if (rs.getCount() > 0)
    {
      rs.select("[1]");
      load(rs.getXml());
    }
    properties.clear();
  }

  /** Deletes the object selected or read (by its ListID or TxnID). */
  public void delete() throws EncodingException
  {
    String id = getValueSet(idElement());
    if (id.length() == 0)
      id = get(idElement());
    if (id.length() == 0)
      throw new QbException(201, "The id of the " + objectName + " to delete is not set.");
    delete(id);
  }

  /** Deletes the object with the given id (ListDelRq or TxnDelRq). */
  public void delete(String id) throws EncodingException
  {
    requireName();
    String kind = objectType.equals("Txn") ? "Txn" : "List";
    String reply = sendMessages("<" + kind + "DelRq><" + kind + "DelType>" + objectName + "</" + kind + "DelType><" + idElement() + ">"
        + XmlEscaper.escape(id) + "</" + idElement() + "></" + kind + "DelRq>");
    readResponse(reply, kind + "DelRs");
  }
}
