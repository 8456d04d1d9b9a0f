package SelneNor;

/**
 * A generic QuickBooks object: reads one by id, changes the properties given and sends the
 * modification, sends ready QBXML requests, and reads replies by XPath.
 */
public class NoteBuilder extends QbxmlObject
{
  /** The document read by {@link #select(String)}: the last reply or the loaded XML. */
  private XmlEscaper document = null;
  private String response = "";

  public NoteBuilder()
  {
  }

  @Override
  protected String configValue(String name) throws EncodingException
  {
    if (name.equalsIgnoreCase("QBFileStatus"))
      return String.valueOf(getFileStatus());
    return super.configValue(name);
  }

  /**
   * Whether the company file can be reached: 0 when the Remote Connector answers a company
   * query, 1 when QuickBooks refuses it. Failures to reach the connector are thrown.
   */
  public int getFileStatus() throws EncodingException
  {
    openConnection();
    String reply = sendMessages("<CompanyQueryRq></CompanyQueryRq>");
    try
    {
      readResponse(reply, "CompanyQueryRs");
      return 0;
    }
    catch (QbException e)
    {
      return 1;
    }
  }

  /** Opens the connection and checks it with a company query; a refused query is thrown. */
  public void flush() throws EncodingException
  {
    openConnection();
    readResponse(sendMessages("<CompanyQueryRq></CompanyQueryRq>"), "CompanyQueryRs");
  }

  public void close() throws EncodingException
  {
    closeConnection();
  }

  /**
   * Sends a QBXML request: a whole document, a QBXML element, or message requests (XxxRq), the
   * latter framed with the QBXML version. Returns the reply, which is then read by XPath; a
   * reply whose first message failed is thrown.
   */
  public String sendRequest(String request) throws EncodingException
  {
    String doc = request == null ? "" : request.trim();
    if (doc.startsWith("<?xml"))
      response = post(doc);
    else if (doc.startsWith("<QBXML"))
      response = post("<?xml version=\"1.0\" ?><?qbxml version=\"" + qbxmlVersion + "\"?>" + doc);
    else
      response = sendMessages(doc);
    readResponse(response, "[1]");
    document = new XmlEscaper(response);
    return response;
  }

  /** The reply of the last request. */
  public String getResponse()
  {
    return response;
  }

  /** Loads XML to read: an XxxRet aggregate or a whole reply. */
  @Override
  public void load(String xml) throws EncodingException
  {
    document = new XmlEscaper(xml);
    XmlEscaper probe = new XmlEscaper(xml);
    probe.select("/[1]");
    if (!probe.getName().equals("QBXML") || probe.hasNode("/QBXML/QBXMLMsgsRs/[1]/[1]"))
      super.load(xml);
  }

  /** Selects an element of the loaded document or the last reply by XPath. */
  public void select(String xpath) throws EncodingException
  {
    if (document == null)
      throw new QbException(304, "No XML has been loaded.");
    document.select(xpath);
  }

  /** The text of the selected element. */
  public String getValue()
  {
    return document == null ? "" : document.getText();
  }

  /** The number of children of the selected element. */
  public int getCount()
  {
    return document == null ? 0 : document.getCount();
  }

  /**
   * The value of a property of the loaded object: a child element by name ("A.B" inside an
   * aggregate); a name beginning with the object name ("OtherNameAddress") is also looked up
   * without it.
   */
  public String getValue(String name) throws EncodingException
  {
    String v = get(name);
    if (v.length() == 0 && objectName.length() > 0 && name.startsWith(objectName) && name.length() > objectName.length())
      v = get(name.substring(objectName.length()));
    if (v.length() == 0 && name.equalsIgnoreCase("QBFileStatus"))
      v = configValue(name);
    return v;
  }

  /** Sets a property of the modification (or addition) {@link #submit()} sends. */
  public void setProperty(String name, String value) throws EncodingException
  {
    if (value != null && value.trim().startsWith("<"))
      setXmlValue(name, value);
    else
      setValue(name, value);
  }
}
