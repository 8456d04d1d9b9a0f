package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JSON document by paths: "/json" is the document's value, "/json/name" a member of an
 * object, "/json/[n]" the n-th member or element (1-based), a trailing "/" is ignored. The
 * selected node gives its name (the member name), its value (its JSON text; a string is given
 * unescaped within its quotes) and its number of members or elements.
 */
public class JsonPathReader
{
  private static final class JsonNode
  {
    String name = "";
    String text = "";
    final List<JsonNode> children = new ArrayList<JsonNode>();
  }

  private JsonNode root;
  private JsonNode current;
  private String source = "";
  private int pos;

  public JsonPathReader()
  {
  }

  /** Parses a JSON document; the document's value is then selected. */
  public void load(String json) throws QbException3
  {
    source = json == null ? "" : json;
    pos = 0;
    JsonNode node = readValue("json");
    skipSpace();
    if (pos < source.length())
      throw error("Unexpected text after the JSON value");
    root = node;
    current = node;
  }

  private QbException3 error(String what)
  {
    return new QbException3("JsonPathReader", what + " at offset " + pos + ".");
  }

  private void skipSpace()
  {
    while (pos < source.length() && Character.isWhitespace(source.charAt(pos)))
      pos++;
  }

  private JsonNode readValue(String name) throws QbException3
  {
    skipSpace();
    if (pos >= source.length())
      throw error("Unexpected end of the JSON document");
    JsonNode node = new JsonNode();
    node.name = name;
    int start = pos;
    char c = source.charAt(pos);
    if (c == '{')
    {
      pos++;
      skipSpace();
      if (pos < source.length() && source.charAt(pos) == '}')
        pos++;
      else
        while (true)
        {
          skipSpace();
          if (pos >= source.length() || source.charAt(pos) != '"')
            throw error("A member name was expected");
          int nameStart = pos;
          readString();
          String member = decodeString(source.substring(nameStart, pos));
          skipSpace();
          if (pos >= source.length() || source.charAt(pos) != ':')
            throw error("':' was expected");
          pos++;
          node.children.add(readValue(member));
          if (endOfList('}'))
            break;
        }
    }
    else if (c == '[')
    {
      pos++;
      skipSpace();
      if (pos < source.length() && source.charAt(pos) == ']')
        pos++;
      else
        while (true)
        {
          node.children.add(readValue(""));
          if (endOfList(']'))
            break;
        }
    }
    else if (c == '"')
      readString();
    else
    {
      while (pos < source.length() && ",}] \t\r\n".indexOf(source.charAt(pos)) < 0)
        pos++;
      String word = source.substring(start, pos);
      if (!word.equals("true") && !word.equals("false") && !word.equals("null") && !word.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?"))
        throw error("Invalid JSON value '" + word + "'");
    }
    node.text = c == '"' ? "\"" + decodeString(source.substring(start, pos)) + "\"" : source.substring(start, pos);
    return node;
  }

  /** After a member or element: true at the closing bracket, false after a comma. */
  private boolean endOfList(char close) throws QbException3
  {
    skipSpace();
    if (pos < source.length() && source.charAt(pos) == ',')
    {
      pos++;
      return false;
    }
    if (pos < source.length() && source.charAt(pos) == close)
    {
      pos++;
      return true;
    }
    throw error("',' or '" + close + "' was expected");
  }

  private void readString() throws QbException3
  {
    pos++;
    while (pos < source.length())
    {
      char c = source.charAt(pos++);
      if (c == '\\')
        pos++;
      else if (c == '"')
        return;
    }
    throw error("Unterminated string");
  }

  private static String decodeString(String quoted)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 1; i < quoted.length() - 1; i++)
    {
      char c = quoted.charAt(i);
      if (c != '\\' || i + 1 >= quoted.length() - 1)
      {
        sb.append(c);
        continue;
      }
      char e = quoted.charAt(++i);
      switch (e)
      {
        case 'n': sb.append('\n'); break;
        case 'r': sb.append('\r'); break;
        case 't': sb.append('\t'); break;
        case 'b': sb.append('\b'); break;
        case 'f': sb.append('\f'); break;
        case 'u':
          sb.append((char)Integer.parseInt(quoted.substring(i + 1, i + 5), 16));
          i += 4;
          break;
        default: sb.append(e);
      }
    }
    return sb.toString();
  }

  /** Selects the node the path names. */
  public void setPath(String path) throws QbException3
  {
    if (root == null)
      throw new QbException3("JsonPathReader", "No JSON has been loaded.");
    JsonNode node = null;
    for (String step : path.split("/"))
    {
      if (step.length() == 0)
        continue;
      if (node == null)
      {
        if (!step.equals("json"))
          throw new QbException3("JsonPathReader", "Path does not exist: " + path);
        node = root;
        continue;
      }
      JsonNode next = null;
      if (step.startsWith("[") && step.endsWith("]"))
      {
        int n = Integer.parseInt(step.substring(1, step.length() - 1).trim());
        if (n >= 1 && n <= node.children.size())
          next = node.children.get(n - 1);
      }
      else
        for (JsonNode c : node.children)
          if (c.name.equals(step))
          {
            next = c;
            break;
          }
      if (next == null)
        throw new QbException3("JsonPathReader", "Path does not exist: " + path);
      node = next;
    }
    if (node == null)
      throw new QbException3("JsonPathReader", "Path does not exist: " + path);
    current = node;
  }

  /** The member name of the selected node ("" for an array element). */
  public String getName()
  {
    return current == null ? "" : current.name;
  }

  /** The JSON text of the selected node. */
  public String getValue()
  {
    return current == null ? "" : current.text;
  }

  /** The number of members or elements of the selected node. */
  public int getCount()
  {
    return current == null ? 0 : current.children.size();
  }
}
