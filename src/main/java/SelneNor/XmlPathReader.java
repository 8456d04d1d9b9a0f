package SelneNor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Parses XML, reporting it as events to a {@link TraceSink} and keeping it as a tree read by
 * XPath. Events: enterScope (element text, escaped), recordDetail (element start; its attributes
 * are read meanwhile with getAttributeCount/Name/Value), recordParameter (element end), recordPair
 * (CDATA text), recordNote (comment), recordValue / exitScope (namespace prefix mapped / unmapped),
 * recordCode and recordError (a parse error).
 *
 * Paths: "/" is the document element; "/a/b" an absolute path; "name" the first child of that
 * name, "name[n]" the n-th one, "[n]" the n-th child element (1-based), ".." the parent; a path
 * without a leading "/" is taken from the selected element, and a trailing "/" is ignored.
 */
public class XmlPathReader
{
  private static final Pattern STEP = Pattern.compile("^([^\\[]*)(?:\\[(\\d+|last\\(\\))\\])?$");
  private static final Pattern BARE_AMPERSAND = Pattern.compile("&(?!(?:[A-Za-z_][\\w.\\-]*|#\\d+|#x[0-9A-Fa-f]+);)");
  private static final Pattern LITERAL_SECTION = Pattern.compile("<!\\[CDATA\\[.*?\\]\\]>|<!--.*?-->", Pattern.DOTALL);

  private final TraceSink sink;
  private boolean buildDom = true;
  private boolean cacheContent = true;
  private boolean strict = true;
  private boolean autoClose = true;
  private boolean preserveWhitespace = false;
  private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  private Document document;
  private Element current;

  public XmlPathReader()
  {
    this(null);
  }

  /** A reader that reports what it parses to the given sink. */
  public XmlPathReader(TraceSink sink)
  {
    this.sink = sink;
  }

  // ---------------------------------------------------------------- settings

  public void setBuildDom(boolean value)
  {
    buildDom = value;
  }

  /** In a strict reader an ampersand must begin an entity; otherwise a bare one is text. */
  public void setStrict(boolean value)
  {
    strict = value;
  }

  /** Whether elements left open at the end of the text are closed. */
  public void setAutoClose(boolean value)
  {
    autoClose = value;
  }

  /**
   * "Name=Value" sets CacheContent (keep the tree), PreserveWhitespace (report and keep text of
   * only white space) or another setting, and returns ""; a bare name returns the setting.
   */
  public String config(String setting)
  {
    int eq = setting.indexOf('=');
    if (eq < 0)
    {
      String v = settings.get(setting.trim());
      return v == null ? "" : v;
    }
    String name = setting.substring(0, eq).trim();
    String value = setting.substring(eq + 1).trim();
    boolean on = value.equalsIgnoreCase("true") || value.equals("1");
    if (name.equalsIgnoreCase("CacheContent"))
      cacheContent = on;
    else if (name.equalsIgnoreCase("PreserveWhitespace"))
      preserveWhitespace = on;
    settings.put(name, value);
    return "";
  }

  public void setConfig(String setting) { config(setting); }

  // ---------------------------------------------------------------- parsing

  /** Parses a whole document; the document element is then selected. */
  public void parse(String xml) throws QbException3
  {
    document = null;
    current = null;
    String text = xml == null ? "" : xml;
    if (!strict)
      text = escapeBareAmpersands(text);
    Handler handler = new Handler(buildDom && cacheContent || sink == null);
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser parser = factory.newSAXParser();
      parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      parser.parse(new InputSource(new StringReader(text)), handler);
    }
    catch (SAXParseException e)
    {
      if (!(autoClose && handler.open.size() > 0 && handler.sawRoot && e.getMessage() != null && e.getMessage().indexOf("must start and end within the same entity") >= 0))
        throw parseError(e);
      handler.closeAll();
    }
    catch (Exception e)
    {
      throw parseError(e);
    }
    document = handler.doc;
    current = document == null ? null : document.getDocumentElement();
  }

  /** Escapes bare ampersands outside CDATA sections and comments. */
  private static String escapeBareAmpersands(String text)
  {
    Matcher m = LITERAL_SECTION.matcher(text);
    StringBuilder sb = new StringBuilder();
    int last = 0;
    while (m.find())
    {
      sb.append(BARE_AMPERSAND.matcher(text.substring(last, m.start())).replaceAll("&amp;"));
      sb.append(m.group());
      last = m.end();
    }
    sb.append(BARE_AMPERSAND.matcher(text.substring(last)).replaceAll("&amp;"));
    return sb.toString();
  }

  public void load(String xml) throws QbException3 { parse(xml); }
  public void input(String xml) throws QbException3 { parse(xml); }

  private QbException3 parseError(Exception e)
  {
    String msg = e.getMessage() == null ? e.toString() : e.getMessage();
    if (sink != null)
    {
      sink.recordCode(101, msg);
      sink.recordError(msg);
    }
    return new QbException3("101", "Invalid XML: " + msg);
  }

  /** Builds the tree and reports the events. */
  private class Handler extends DefaultHandler2
  {
    final Document doc;
    final List<Element> open = new ArrayList<Element>();
    final List<String[]> openNames = new ArrayList<String[]>();
    final StringBuilder text = new StringBuilder();
    boolean inCdata = false;
    boolean sawRoot = false;

    Handler(boolean keep)
    {
      Document d = null;
      try
      {
        d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      }
      catch (Exception e)
      {
        d = null;
      }
      doc = keep ? d : null;
      scratch = d;
    }

    /** A document for the element being reported when no tree is kept. */
    private final Document scratch;

    private void flushText()
    {
      if (text.length() == 0)
        return;
      String t = text.toString();
      text.setLength(0);
      if (!preserveWhitespace && t.trim().length() == 0)
        return;
      if (doc != null && open.size() > 0)
        open.get(open.size() - 1).appendChild(doc.createTextNode(t));
      if (sink != null)
        sink.enterScope(XmlEscaper.escape(t));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
      flushText();
      sawRoot = true;
      Document owner = doc != null ? doc : scratch;
      Element e = uri != null && uri.length() > 0 ? owner.createElementNS(uri, qName) : owner.createElement(qName);
      for (int i = 0; i < atts.getLength(); i++)
        e.setAttribute(atts.getQName(i), atts.getValue(i));
      if (doc != null)
      {
        if (open.isEmpty())
          doc.appendChild(e);
        else
          open.get(open.size() - 1).appendChild(e);
      }
      open.add(e);
      openNames.add(new String[] { uri, localName.length() > 0 ? localName : qName, qName });
      current = e;
      if (sink != null)
        sink.recordDetail(uri, localName.length() > 0 ? localName : qName, qName, atts.getLength() > 0);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
      flushText();
      Element e = open.remove(open.size() - 1);
      String[] names = openNames.remove(openNames.size() - 1);
      current = e;
      if (sink != null)
        sink.recordParameter(names[0], names[1], names[2], e.getAttributes().getLength() > 0);
    }

    void closeAll()
    {
      while (!open.isEmpty())
      {
        String[] names = openNames.get(openNames.size() - 1);
        endElement(names[0], names[1], names[2]);
      }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
      if (inCdata)
      {
        String t = new String(ch, start, length);
        if (doc != null && open.size() > 0)
          open.get(open.size() - 1).appendChild(doc.createCDATASection(t));
        if (sink != null)
          sink.recordPair("CDATA", t);
      }
      else
        text.append(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
    {
      if (preserveWhitespace)
        text.append(ch, start, length);
    }

    @Override
    public void startCDATA()
    {
      flushText();
      inCdata = true;
    }

    @Override
    public void endCDATA()
    {
      inCdata = false;
    }

    @Override
    public void comment(char[] ch, int start, int length)
    {
      flushText();
      if (sink != null)
        sink.recordNote(new String(ch, start, length));
    }

    @Override
    public void startPrefixMapping(String prefix, String uri)
    {
      if (sink != null)
        sink.recordValue(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix)
    {
      if (sink != null)
        sink.exitScope(prefix);
    }

    @Override
    public void warning(SAXParseException e)
    {
      if (sink != null)
        sink.recordWarning(e.getMessage());
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException
    {
      throw e;
    }
  }

  // ---------------------------------------------------------------- paths

  private Element resolve(String path)
  {
    if (document == null || document.getDocumentElement() == null || path == null)
      return null;
    Node node;
    String rest = path.trim();
    if (rest.startsWith("/"))
    {
      node = document;
      rest = rest.substring(1);
      if (rest.replace("/", "").length() == 0)
        return document.getDocumentElement();
    }
    else
      node = current;
    for (String step : rest.split("/"))
    {
      if (step.length() == 0 || step.equals("."))
        continue;
      if (node == null)
        return null;
      if (step.equals(".."))
      {
        Node parent = node.getParentNode();
        node = parent instanceof Element ? parent : node;
        continue;
      }
      Matcher m = STEP.matcher(step);
      if (!m.matches())
        return null;
      String name = m.group(1);
      String index = m.group(2);
      List<Element> candidates = new ArrayList<Element>();
      for (Element e : XmlEscaper.children(node))
        if (name.length() == 0 || name.equals("*") || e.getTagName().equals(name) || localName(e).equals(name))
          candidates.add(e);
      int n = index == null ? 1 : index.equals("last()") ? candidates.size() : Integer.parseInt(index);
      if (n < 1 || n > candidates.size())
        return null;
      node = candidates.get(n - 1);
    }
    return node instanceof Element ? (Element)node : null;
  }

  private static String localName(Element e)
  {
    String n = e.getTagName();
    int colon = n.indexOf(':');
    return colon >= 0 ? n.substring(colon + 1) : n;
  }

  /** Selects the element the path names. */
  public void setXPath(String path) throws QbException3
  {
    Element e = resolve(path);
    if (e == null)
      throw new QbException3("102", "XPath does not exist: " + path);
    current = e;
  }

  public void setPath(String path) throws QbException3 { setXPath(path); }

  /** Whether the path names an element. */
  public boolean hasXPath(String path)
  {
    return resolve(path) != null;
  }

  /** The path of the selected element, by element names ("/a/b"). */
  public String getXPath()
  {
    StringBuilder sb = new StringBuilder();
    for (Node n = current; n instanceof Element; n = n.getParentNode())
      sb.insert(0, "/" + ((Element)n).getTagName());
    return sb.length() == 0 ? "/" : sb.toString();
  }

  // ---------------------------------------------------------------- the selected element

  public String getElementName()
  {
    return current == null ? "" : current.getTagName();
  }

  public String getName() { return getElementName(); }

  /** The text of the selected element. */
  public String getText()
  {
    return current == null ? "" : current.getTextContent();
  }

  public String getValue() { return getText(); }

  public int getChildCount()
  {
    return current == null ? 0 : XmlEscaper.children(current).size();
  }

  public int getCount() { return getChildCount(); }

  private Element child(int index)
  {
    List<Element> list = current == null ? new ArrayList<Element>() : XmlEscaper.children(current);
    return index < 0 || index >= list.size() ? null : list.get(index);
  }

  /** The name of a child of the selected element (0-based). */
  public String getChildName(int index)
  {
    Element e = child(index);
    return e == null ? "" : e.getTagName();
  }

  /** The text of a child of the selected element (0-based). */
  public String getChildText(int index)
  {
    Element e = child(index);
    return e == null ? "" : e.getTextContent();
  }

  /** The selected element as XML. */
  public String getSubtree()
  {
    StringBuilder sb = new StringBuilder();
    if (current != null)
      write(current, sb);
    return sb.toString();
  }

  private static void write(Node node, StringBuilder sb)
  {
    if (node instanceof Element)
    {
      Element e = (Element)node;
      sb.append('<').append(e.getTagName());
      NamedNodeMap attrs = e.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++)
        sb.append(' ').append(attrs.item(i).getNodeName()).append("=\"").append(XmlEscaper.escape(attrs.item(i).getNodeValue())).append('"');
      if (!e.hasChildNodes())
      {
        sb.append("/>");
        return;
      }
      sb.append('>');
      for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
        write(c, sb);
      sb.append("</").append(e.getTagName()).append('>');
    }
    else if (node.getNodeType() == Node.CDATA_SECTION_NODE)
      sb.append("<![CDATA[").append(node.getNodeValue()).append("]]>");
    else if (node.getNodeType() == Node.TEXT_NODE)
      sb.append(XmlEscaper.escape(node.getNodeValue()));
  }

  /** An attribute of the selected element (during a recordDetail event: of the element starting), or "". */
  public String getAttribute(String name)
  {
    return current == null ? "" : current.getAttribute(name);
  }

  public int getAttributeCount()
  {
    return current == null ? 0 : current.getAttributes().getLength();
  }

  public String getAttributeName(int index)
  {
    if (index < 0 || index >= getAttributeCount())
      return "";
    return current.getAttributes().item(index).getNodeName();
  }

  public String getAttributeValue(int index)
  {
    if (index < 0 || index >= getAttributeCount())
      return "";
    return current.getAttributes().item(index).getNodeValue();
  }
}
