/*
 * Implements the JSON_EXTRACT(json, jsonpath) scalar function. evaluate first normalizes the path
 * into a slash-separated form, caching the result per path string in the shared pathCache. It then
 * runs a streaming JsonParser with this object as its listener. onStartElement, onValue and
 * onEndElement build a small tree of XmlConstants nodes rooted at a node named json, tracking
 * their position through currentNode and the last textValue and valueType. selectNodes walks that
 * tree one path step at a time, selectIndex applies [n] or [last()-n], and nodeToString turns the
 * match into text. The tree lives in instance fields that are reset at the start of each call.
 */
package SelneNor;

import java.util.Hashtable;

public class JsonExtractFunction extends BaseScalarFunction implements XmlRequestResolver, DeleteCommandMarker
{
	@Override
	public String getName()
	{
		return "<rsb:info title='JSON_EXTRACT(json, jsonpath)' desc='Selects a value in json according to the JSONPath expression. The JSONPath must be a string constant. Returns the value in JSON string format.'>" +
			"<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />" +
			"<input name='json' desc='The JSON document to extract.' required='true'/>" +
			"<input name='jsonpath' desc='The JSONPath used to select the nodes. The value of the nodes selected will be returned in a token-separated list.' required='true'/>" +
			"<output desc='Selects a value in JSON according to the JSONPath expression. The jsonpath parameter must be a string constant. Returns the value in JSON string format.' xsi:type='string'/>" +
			"</rsb:info>";
	}


	private static final String EMPTY_STRING = "";
	/**
	 * Maps each path string, as given, to its normalized slash form; it is shared by all instances
	 * and never cleared.
	 */
	private static Hashtable<String, String> pathCache = new Hashtable<String, String>();
	JsonParser parser;
	XmlConstants rootNode;
	/**
	 * Text and kind of the last scalar that onValue reported, consumed when its element ends.
	 */
	String textValue = null;
	int valueType = XmlConstants.PLAIN_VALUE;

	/**
	 * Node that events currently attach to; it is null until the first start event creates the
	 * root.
	 */
	XmlConstants currentNode = null;
	String pathKey;


	@Override
	public String evaluate(String[] args)
		throws QbException3
	{
		// Fewer than two arguments raise an error, while a null json argument simply yields null.
		if (args.length < 2)
			throw ErrorFactory2.create("JSON_EXTRACT", "You must set at least two parameters.");

		if (args[0] == null)
			return null;

		String xml = args[0];
		String xpath = args[1];

		if (xml == null)
			return xml;

		if (!pathCache.containsKey(xpath))
		{
			synchronized (EMPTY_STRING)
			{
				// The second check inside the lock keeps two threads from both normalizing and
				// storing the same new path.
				if (!pathCache.containsKey(xpath))
				{
					String xp = xpath;
					String path = xpath;
					// A leading $ or x is dropped, and /json becomes /: $.store.book[0] becomes
					// /store/book[0].
					if (xp.startsWith("$"))
						path = xpath.substring(1);
					else if (xp.startsWith("x."))
						path = xpath.substring(1);
					else if (xp.startsWith("/json"))
						path = "/" + xpath.substring(5);

					// A path that opens on an index, such as $[0].a, becomes [0]/a, so its first
					// step has an empty name and an index.
					if (path.startsWith(".["))
						path = path.substring(1);

					xp = path.replace('.', '/');

					if (xp.equals("/"))
						xp = "/*";
					pathCache.put(xpath, xp);
				}
			}
		}

		rootNode = null;
		currentNode = null;

		parser = new JsonParser(this);
		// No DOM is built; the tree comes only from the event callbacks below, and the bracket
		// events are what mark objects and arrays.
		parser.setBuildDom(false);
		parser.config("CacheContent=False");
		parser.config("FireEventsOnBrackets=True");

		parser.parse(xml);

		// If no start event occurred, there is no tree and the result is null.
		if (rootNode == null)
			return null;

		String xr;
		xpath = pathCache.get(xpath);

		// The path is lowercased so that it matches element names, which onStartElement also
		// lowercases.
		xpath = xpath.toLowerCase();

		String[] paths;
		paths = StringUtils2.split(xpath, true, "/", true);

		// Any invalid index met during selection makes the function return null instead of
		// failing.
		try
		{
			xr = null;
			xr = selectNodes(rootNode, paths, 0);
		}
		catch (QbException3 e)
		{
			return null;
		}

		if (xr == null)
			return null;

		return xr;
	}


	/**
	 * Matches paths[index] against the children of node and recurses on the next step. It returns
	 * the text of the node matched at the last step, or the matches from every object of an array
	 * joined with commas, or null if nothing matched.
	 */
	private String selectNodes(XmlConstants node, String[] paths, int index)
		throws QbException3
	{
		if (paths == null || paths.length == 0)
			return null;

		if (index > paths.length)
			return null;

		XmlConstants selectedNode = null;
		String result = null;

		String index2 = paths[index];
		String param = "";

		// A step such as book[2] is split into the name book and the index text 2; last() forms
		// may only be followed by a minus, as in last()-1.
		if (index2.indexOf('[') >= 0)
		{
			try
			{
				param = index2.substring(index2.indexOf('[') + 1, index2.indexOf(']')).toLowerCase().trim();

				if (param.startsWith("last()"))
				{
					param = StringUtils2.replace(param, " ", "");

					if (param.length() > 6 && param.charAt(6) != '-')
						throw new QbException3("JSON_EXTRACT", "Invalid index value specified.");
				}

				index2 = index2.substring(0, index2.indexOf('['));
			}
			catch (Exception ex)
			{
				throw new QbException3("JSON_EXTRACT", "Invalid index value specified.");
			}
		}

		// Only the first step may index the node itself: when it is * on an array, or when it has
		// an empty name with an index, as [0] in [0]/a.
		if (index == 0 && ((index2.equals("*") && node.getType() == XmlConstants.ARRAY_NODE) || (index2.length() == 0 && param.length() > 0)))
		{
			selectedNode = selectIndex(node, param);

			if (paths.length == 1)
				return nodeToString(selectedNode);

			String res = selectNodes(selectedNode, paths, index + 1);

			if (res != null)
			{
				result = (result == null ? EMPTY_STRING : result) + res;
			}
		}
		else
		{
			boolean found = false;

			int childIndex = 0;
			while (!found && childIndex < node.getChildren().size())
			{
				// In an array of objects, every element is searched with the same step and the
				// results are joined with commas; among other children, the search stops at the
				// first name match or at *.
				if (node.getType() == XmlConstants.ARRAY_NODE && node.getChildren().get(childIndex).getType() == XmlConstants.OBJECT_NODE)
				{
					if (result != null && result.length() > 0)
						result += ",";

					String res = selectNodes(node.getChildren().get(childIndex), paths, index);

					if (res != null)
						result = (result == null ? EMPTY_STRING : result) + res;
				}
				else if (index2.equals(node.getChildren().get(childIndex).getName()) || index2.equals("*"))
				{
					found = true;
					selectedNode = node.getChildren().get(childIndex);

					selectedNode = selectIndex(selectedNode, param);

					// At the last step, the matched node is returned as text at once.
					if (index == paths.length - 1)
						return nodeToString(selectedNode);

					String res = selectNodes(selectedNode, paths, index + 1);

					if (res != null)
						result = (result == null ? EMPTY_STRING : result) + res;
				}

				childIndex++;
			}
		}

		return result;
	}


	private XmlConstants selectIndex(XmlConstants node, String param)
		throws QbException3
	{
		int index = -1;
		XmlConstants cnode = null;

		// An empty or * index keeps the node itself.
		if (StringUtils2.isEmpty(param) || param.equals("*"))
			return node;
		else if (param.startsWith("last()"))
		{
			// last() is the final child, and last()-n counts back from it: with 5 children,
			// last()-2 gives index 2.
			index = node.getChildren().size() - 1;

			if (param.length() > 6)
			{
				try
				{
					index -= StringUtils2.parseInt(param.substring(7));
				}
				catch (Exception ex)
				{
					throw new QbException3("JSON_EXTRACT", "Invalid index value specified.");
				}
			}
		}
		else
		{
			try
			{
				index = StringUtils2.parseInt(param);
			}
			catch (Exception ex)
			{
				throw new QbException3("JSON_EXTRACT", "Invalid index value specified.");
			}
		}

		// An out-of-range index, including last() on a node with no children, raises the error
		// that evaluate turns into null.
		if (index < 0 || index >= node.getChildren().size())
			throw new QbException3("JSON_EXTRACT", "Invalid index value specified.");

		cnode = node.getChild(index);

		return cnode;
	}


	private String nodeToString(XmlConstants node)
		throws QbException3
	{
		String result = null;

		// A value node gives its raw text, an object gives its JSON from write, and an array gives
		// comma-joined values when its first child is a value, otherwise its JSON from write.
		if (node.getType() == XmlConstants.VALUE_NODE)
		{
			if (result == null) result = EMPTY_STRING;

			return result + node.getValue();
		}
		else if (node.getType() == XmlConstants.OBJECT_NODE)
		{
			if (result == null) result = EMPTY_STRING;

			StringBuilder sb = new StringBuilder();

			node.write(EMPTY_STRING, sb, false);

			return result + sb.toString();
		}
		else if (node.getType() == XmlConstants.ARRAY_NODE)
		{
			if (result == null) result = EMPTY_STRING;

			if (node.getChildren().size() > 0)
			{
				if (node.getChild(0).getType() == XmlConstants.VALUE_NODE)
				{
					for (XmlConstants n : node.getChildren())
					{
						if (result.length() > 0)
							result += ",";

						result += n.getValue();
					}
				}
				else
				{
					StringBuilder sb = new StringBuilder();

					node.write(EMPTY_STRING, sb, false);
					result += sb.toString();
				}
			}

			return result;
		}

		// Any other node type yields null.
		return null;
	}


	public void writeBytes(byte[] bo)
	{
		// The bytes are turned into a string and handled like any other scalar value.
		onValue(StringUtils2.fromBytes(bo));
	}


	@Override
	public void onValue(String value)
	{
		// A quoted value such as "abc" is stored as abc with QUOTED_VALUE, while 12 stays 12 with
		// PLAIN_VALUE; either one is then JSON-unescaped.
		if (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"')
		{
			valueType = XmlConstants.QUOTED_VALUE;
			value = value.substring(1, value.length() - 1);
		}
		else
			valueType = XmlConstants.PLAIN_VALUE;

		textValue = StringUtils2.unescapeJson(value);
	}


	@Override
	public void onEndElement(String t)
	{
		try
		{
			// An end event with an empty name adds the last value as an unnamed child of the
			// current node.
			if (StringUtils2.isEmpty(t))
			{
				currentNode.addChild(new XmlConstants(XmlConstants.VALUE_NODE, EMPTY_STRING, textValue, valueType));
			}
			else
			{
				if (t.equals("}"))
				{
					// Closing an object that sits inside an array climbs back to the array,
					// undoing the step down made in onStartElement.
					if (currentNode.getParent() != null && currentNode.getParent().getType() == XmlConstants.ARRAY_NODE)
						currentNode = currentNode.getParent();
				}
				else if (t.equals("}") || t.equals("]"))
				{
				}
				else
				{
					// Closing a named element stores the last value on it and returns to its
					// parent.
					currentNode.setValueType(valueType);
					currentNode.setValue(textValue);

					currentNode = currentNode.getParent();
				}
			}
		}
		catch (QbException3 e)
		{
		}
	}


	@Override
	public void onStartElement(String t)
	{
		try
		{
			// The first start event only creates the json root and makes it current.
			if (currentNode == null)
			{
				rootNode = new XmlConstants(XmlConstants.OBJECT_NODE, "json", EMPTY_STRING);
				currentNode = rootNode;
				return;
			}

			// A [ or { retypes the current named node, but a { inside an array opens a new unnamed
			// object child instead.
			if (t.equals("["))
			{
				currentNode.setType(XmlConstants.ARRAY_NODE);
			}
			else if (t.equals("{"))
			{
				if (currentNode.getType() == XmlConstants.ARRAY_NODE)
				{
					XmlConstants tn = new XmlConstants(XmlConstants.OBJECT_NODE);
					tn.setParent(currentNode);
					currentNode.addChild(tn);

					currentNode = tn;
				}
				else
					currentNode.setType(XmlConstants.OBJECT_NODE);
			}
			else
			{
				// Any other name starts a lowercased child, which stays current until its end
				// event.
				XmlConstants tn = new XmlConstants(XmlConstants.VALUE_NODE, t.toLowerCase());
				tn.setParent(currentNode);
				currentNode.addChild(tn);

				currentNode = tn;
			}
		}
		catch (QbException3 e)
		{
		}
	}


	/**
	 * Parser errors, comments and whitespace are ignored.
	 */
	@Override
	public void onError(int code, String description)
	{
	}


	@Override
	public void onComment(String text)
	{
	}


	@Override
	public void onWhitespace(String text)
	{
	}


	/**
	 * The connection, HTTP and SSL callbacks do nothing.
	 */
	public void onConnected(int code, String description)
	{
	}


	public void onStatus(String version, int code, String description)
	{
	}


	public void onDisconnected(int code, String description)
	{
	}


	public void onHeader(String field, String value)
	{
	}


	public void onRedirect(String location, boolean[] accept)
	{
	}


	public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
	{
	}


	public void onConnectionStatus(String event, int code, String description)
	{
	}


	public void onSslStatus(String message)
	{
	}


	public void onSslServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept)
	{
	}
}
