package SelneNor;

import java.util.Vector;

/**
 * Selects values from a JSON document with a simple JSONPath, for the JSON_MIN / JSON_MAX /
 * JSON_AVG functions: [json] or [json, jsonpath], the path being $ followed by member names
 * (.name) and array selectors: [x] or [*] (every element), [n] (element n, counted from 0), [a..b],
 * [a..] and [..b] (the elements from a to b, both included). A selected array gives its elements.
 * The values come as text (strings unquoted), JSON null as null, objects as their JSON text.
 */
public class JsonPathUtil implements JsonEventHandler {

	private XmlConstants root;
	private XmlConstants current;
	private String pending;

	private JsonPathUtil() {
	}

	public static Vector selectValues(String[] params) throws QbException3 {
		Vector<String> result = new Vector<String>();
		if (params == null || params.length < 1 || params[0] == null)
			return result;

		JsonPathUtil builder = new JsonPathUtil();
		JsonParser parser = new JsonParser(builder);
		parser.config("FireEventsOnBrackets=True");
		parser.parse(params[0]);
		if (builder.root == null)
			return result;

		Vector<XmlConstants> nodes = new Vector<XmlConstants>();
		nodes.add(builder.root);
		String path = params.length > 1 && params[1] != null ? params[1].trim() : "";
		boolean lastWasSelector = false;
		for (String step : steps(path)) {
			Vector<XmlConstants> next = new Vector<XmlConstants>();
			if (step.startsWith("[")) {
				for (XmlConstants node : nodes)
					selectElements(node, step.substring(1, step.length() - 1).trim(), next);
				lastWasSelector = true;
			} else {
				for (XmlConstants node : nodes) {
					for (XmlConstants child : node.getChildren()) {
						if (node.getType() == XmlConstants.OBJECT && child.getName().equalsIgnoreCase(step))
							next.add(child);
					}
				}
				lastWasSelector = false;
			}
			nodes = next;
		}

		for (XmlConstants node : nodes) {
			if (node.getType() == XmlConstants.ARRAY && !lastWasSelector) {
				for (XmlConstants element : node.getChildren())
					result.add(text(element));
			} else {
				result.add(text(node));
			}
		}
		return result;
	}

	/** The steps of a path: member names and [selectors], without the leading $. */
	private static Vector<String> steps(String path) throws QbException3 {
		Vector<String> steps = new Vector<String>();
		int i = path.startsWith("$") ? 1 : 0;
		while (i < path.length()) {
			char ch = path.charAt(i);
			if (ch == '.') {
				i++;
			} else if (ch == '[') {
				int end = path.indexOf(']', i);
				if (end < 0)
					throw new QbException3("JSONPath", "Invalid JSONPath: " + path);
				steps.add(path.substring(i, end + 1));
				i = end + 1;
			} else {
				int end = i;
				while (end < path.length() && path.charAt(end) != '.' && path.charAt(end) != '[')
					end++;
				steps.add(path.substring(i, end));
				i = end;
			}
		}
		return steps;
	}

	private static void selectElements(XmlConstants node, String selector, Vector<XmlConstants> into) throws QbException3 {
		if (node.getType() != XmlConstants.ARRAY)
			return;
		int size = node.getChildren().size();
		int from, to;
		try {
			if (selector.equals("x") || selector.equals("*") || selector.length() == 0) {
				from = 0;
				to = size - 1;
			} else if (selector.contains("..")) {
				int dots = selector.indexOf("..");
				String a = selector.substring(0, dots).trim(), b = selector.substring(dots + 2).trim();
				from = a.length() == 0 ? 0 : Integer.parseInt(a);
				to = b.length() == 0 ? size - 1 : Integer.parseInt(b);
			} else {
				from = to = Integer.parseInt(selector);
			}
		} catch (NumberFormatException e) {
			throw new QbException3("JSONPath", "Invalid array selector: [" + selector + "]");
		}
		for (int i = Math.max(from, 0); i <= to && i < size; i++)
			into.add(node.getChild(i));
	}

	private static String text(XmlConstants node) {
		if (node.getType() == XmlConstants.VALUE)
			return node.getValue();
		StringBuilder sb = new StringBuilder();
		node.write("", sb, true);
		return sb.toString();
	}

	// Builds the document tree from the parser's events.

	@Override
	public void onStartElement(String element) {
		if (current == null && element.equals(JsonParser.ROOT))
			return;
		try {
			if (element.equals("{") || element.equals("[")) {
				int type = element.equals("{") ? XmlConstants.OBJECT : XmlConstants.ARRAY;
				if (current == null) {
					root = current = new XmlConstants(type);
				} else if (current.getType() == XmlConstants.ARRAY) {
					XmlConstants child = new XmlConstants(type);
					current.addChild(child);
					current = child;
				} else {
					current.setType(type);
				}
			} else {
				XmlConstants child = new XmlConstants(XmlConstants.VALUE, element);
				current.addChild(child);
				current = child;
			}
		} catch (QbException3 e) {
			// the nodes made here are new and of known types
		}
	}

	@Override
	public void onEndElement(String element) {
		if (current == null)
			return;
		try {
			if (element.length() == 0) {
				current.addChild(valueNode(""));
			} else if (element.equals("}") || element.equals("]")) {
				if (current.getParent() != null && current.getParent().getType() == XmlConstants.ARRAY)
					current = current.getParent();
			} else {
				if (current.getType() == XmlConstants.VALUE) {
					XmlConstants v = valueNode("");
					current.setValue(v.getValue());
					current.setStyle(v.getStyle());
				}
				current = current.getParent();
			}
		} catch (QbException3 e) {
			// the nodes made here are new and of known types
		}
	}

	@Override
	public void onValue(String value) {
		pending = value;
		if (current == null)
			root = valueNode("");
	}

	private XmlConstants valueNode(String name) {
		if (pending == null || pending.equals("null"))
			return new XmlConstants(XmlConstants.VALUE, name, null, XmlConstants.STYLE_NULL);
		if (pending.startsWith("\""))
			return new XmlConstants(XmlConstants.VALUE, name, StringUtils2.unescapeJson(pending.substring(1, pending.length() - 1)), XmlConstants.QUOTED_VALUE);
		return new XmlConstants(XmlConstants.VALUE, name, pending, XmlConstants.PLAIN_VALUE);
	}

	@Override
	public void onWhitespace(String text) {
	}

	@Override
	public void onComment(String text) {
	}

	@Override
	public void onError(int code, String description) {
	}
}
