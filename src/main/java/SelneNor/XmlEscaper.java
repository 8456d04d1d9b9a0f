package SelneNor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Escapes text for QBXML, and reads a QBXML document by simple XPaths: "/" is the document,
 * "/[1]" its first element, "name" the first child of that name, "name[n]" the n-th child of
 * that name and "[n]" the n-th child element (1-based). A path without a leading "/" is taken
 * from the selected element.
 */
public class XmlEscaper
{
  private Document document;
  private Node current;

  public XmlEscaper()
  {
  }

  public XmlEscaper(String xml) throws EncodingException
  {
    parse(xml);
  }

  /** A reader whose document element is the given element. */
  XmlEscaper(Element element)
  {
    document = element.getOwnerDocument();
    current = element;
    root = element;
  }

  /** The element that "/[1]" names; the document element unless this reader is a sub-tree. */
  private Node root;

  /** Escapes the five XML special characters. */
  public static String escape(String text)
  {
    if (text == null)
      return "";
    StringBuilder sb = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Parses a document and selects its root ("/"). */
  public void parse(String xml) throws EncodingException
  {
    if (xml == null || xml.trim().length() == 0)
      throw new QbException(110, "No XML to parse.");
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(false);
      factory.setExpandEntityReferences(false);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      document = builder.parse(new InputSource(new StringReader(xml.trim())));
      root = document.getDocumentElement();
      current = document;
    }
    catch (Exception e)
    {
      throw new QbException(110, "Invalid XML: " + e.getMessage());
    }
  }

  private Node find(String path)
  {
    if (document == null)
      return null;
    Node node;
    String rest = path == null ? "" : path.trim();
    if (rest.startsWith("/"))
    {
      node = null; // the document level, above the root element
      rest = rest.substring(1);
    }
    else
      node = current;
    for (String step : rest.split("/"))
    {
      if (step.length() == 0)
        continue;
      String name = step;
      int index = 1;
      int b = step.indexOf('[');
      if (b >= 0 && step.endsWith("]"))
      {
        name = step.substring(0, b);
        try
        {
          index = Integer.parseInt(step.substring(b + 1, step.length() - 1).trim());
        }
        catch (NumberFormatException e)
        {
          return null;
        }
      }
      List<Element> kids = node == null ? rootList() : children(node);
      Element found = null;
      int seen = 0;
      for (Element kid : kids)
      {
        if (name.length() == 0 || name.equals("*") || name.equals(kid.getTagName()))
        {
          if (++seen == index)
          {
            found = kid;
            break;
          }
        }
      }
      if (found == null)
        return null;
      node = found;
    }
    return node == null ? document : node;
  }

  private List<Element> rootList()
  {
    List<Element> list = new ArrayList<Element>();
    if (root instanceof Element)
      list.add((Element)root);
    return list;
  }

  static List<Element> children(Node node)
  {
    List<Element> list = new ArrayList<Element>();
    NodeList nl = node.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++)
      if (nl.item(i) instanceof Element)
        list.add((Element)nl.item(i));
    return list;
  }

  /** Whether the path names an element. */
  public boolean hasNode(String path)
  {
    return find(path) != null;
  }

  /** Selects the element the path names. */
  public void select(String path) throws EncodingException
  {
    Node node = find(path);
    if (node == null)
      throw new QbException(304, "XPath does not exist: " + path);
    current = node;
  }

  /** The text of the selected element. */
  public String getText()
  {
    if (current == null)
      return "";
    if (current == document)
      return root == null ? "" : root.getTextContent();
    return current.getTextContent();
  }

  /** The tag name of the selected element. */
  public String getName()
  {
    return current instanceof Element ? ((Element)current).getTagName() : "";
  }

  /** The number of child elements of the selected element. */
  public int getCount()
  {
    if (current == null)
      return 0;
    return current == document ? rootList().size() : children(current).size();
  }

  /** The attribute of the selected element, or "" when absent. */
  public String getAttribute(String name)
  {
    return current instanceof Element ? ((Element)current).getAttribute(name) : "";
  }

  /** Readers on the child elements of the selected element. */
  public List<XmlEscaper> getChildren()
  {
    List<XmlEscaper> list = new ArrayList<XmlEscaper>();
    if (current != null)
      for (Element e : current == document ? rootList() : children(current))
        list.add(new XmlEscaper(e));
    return list;
  }

  /** The text of the named child of the selected element, or "" when absent. */
  public String getChildText(String name)
  {
    if (current == null)
      return "";
    for (Element e : current == document ? rootList() : children(current))
      if (e.getTagName().equals(name))
        return e.getTextContent();
    return "";
  }

  /** The text of the first element with the given name within the selected one (depth first), or "". */
  public String findText(String name)
  {
    Node start = current == document ? root : current;
    Element found = start == null ? null : findElement(start, name);
    return found == null ? "" : found.getTextContent();
  }

  private static Element findElement(Node node, String name)
  {
    for (Element e : children(node))
    {
      if (e.getTagName().equals(name))
        return e;
      Element deeper = findElement(e, name);
      if (deeper != null)
        return deeper;
    }
    return null;
  }

  /** An element's XML under another element name ("" stays ""). */
  public static String retag(String xml, String name) throws EncodingException
  {
    if (xml == null || xml.trim().length() == 0)
      return "";
    XmlEscaper x = new XmlEscaper(xml);
    x.select("/[1]");
    if (x.getName().equals(name))
      return x.getXml();
    StringBuilder sb = new StringBuilder();
    writeStartTag((Element)x.current, name, sb);
    sb.append('>');
    NodeList nl = x.current.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++)
      write(nl.item(i), sb);
    return sb.append("</").append(name).append('>').toString();
  }

  /** The number of elements at the top level of an XML fragment. */
  public static int countElements(String fragment) throws EncodingException
  {
    if (fragment == null || fragment.trim().length() == 0)
      return 0;
    XmlEscaper x = new XmlEscaper("<Fragment>" + fragment + "</Fragment>");
    x.select("/[1]");
    return x.getCount();
  }

  /** The selected element written back as XML (the document element for "/"). */
  public String getXml()
  {
    Node node = current == document ? root : current;
    StringBuilder sb = new StringBuilder();
    if (node != null)
      write(node, sb);
    return sb.toString();
  }

  /** The element's start tag under the given name, with its attributes, left open. */
  private static void writeStartTag(Element e, String name, StringBuilder sb)
  {
    sb.append('<').append(name);
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
      sb.append(' ').append(attrs.item(i).getNodeName()).append("=\"").append(escape(attrs.item(i).getNodeValue())).append('"');
  }

  private static void write(Node node, StringBuilder sb)
  {
    if (node instanceof Element)
    {
      Element e = (Element)node;
      writeStartTag(e, e.getTagName(), sb);
      NodeList nl = e.getChildNodes();
      if (nl.getLength() == 0)
      {
        sb.append("/>");
        return;
      }
      sb.append('>');
      for (int i = 0; i < nl.getLength(); i++)
        write(nl.item(i), sb);
      sb.append("</").append(e.getTagName()).append('>');
    }
    else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
      sb.append(escape(node.getNodeValue()));
  }
}
