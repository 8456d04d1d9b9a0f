package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an XML document from values written to paths, the XML counterpart of XPathBuilder:
 * "/a/b" is element b in a, "/a/b[1]" the second b (indexes count from 0, no index is the
 * first), "/a/b@id" attribute id of b. Elements a path needs are made as it is written;
 * toString() gives the document, with a declaration unless it is a fragment (a fragment may have
 * several top elements), indented with tabs unless indenting is off.
 */
public class XmlWriter2 {

	private static final class Node {
		final String name;
		final List<String[]> attributes = new ArrayList<String[]>();
		final List<Node> children = new ArrayList<Node>();
		String text = "";

		Node(String name) {
			this.name = name;
		}
	}

	private final Node root = new Node("");
	private boolean indent = true;
	private boolean fragment = false;

	public void setIndent(boolean indent) {
		this.indent = indent;
	}

	public void setFragment(boolean fragment) {
		this.fragment = fragment;
	}

	/** Writes the value to the element or attribute the path names. */
	public void write(String path, String value) throws QbException3 {
		if (path == null)
			throw new QbException3("XmlWriter", "A path must be given.");
		String attribute = null;
		int at = path.lastIndexOf('@');
		if (at >= 0 && path.indexOf('/', at) < 0) {
			attribute = path.substring(at + 1);
			path = path.substring(0, at);
		}
		Node node = root;
		for (String step : path.split("/")) {
			if (step.length() == 0)
				continue;
			String name = step;
			int index = 0;
			int open = step.indexOf('[');
			if (open >= 0) {
				int close = step.indexOf(']', open);
				name = step.substring(0, open);
				try {
					index = Integer.parseInt(step.substring(open + 1, close < 0 ? step.length() : close).trim());
				} catch (NumberFormatException e) {
					throw new QbException3("XmlWriter", "Illegal path, a predicate may only be an index: " + path);
				}
			}
			if (name.length() == 0)
				throw new QbException3("XmlWriter", "Illegal path, an element name is missing: " + path);
			node = child(node, name, index);
		}
		if (node == root)
			throw new QbException3("XmlWriter", "Illegal path: " + path);
		String v = value == null ? "" : value;
		if (attribute != null) {
			for (String[] a : node.attributes) {
				if (a[0].equals(attribute)) {
					a[1] = v;
					return;
				}
			}
			node.attributes.add(new String[] { attribute, v });
		} else if (v.length() > 0 || node.children.isEmpty()) {
			node.text = v;
		}
	}

	public void addPath(String path, String value) throws QbException3 {
		write(path, value);
	}

	/** The index-th child of that name, made (after the ones before it) where missing. */
	private static Node child(Node parent, String name, int index) {
		int seen = 0;
		for (Node c : parent.children) {
			if (c.name.equals(name)) {
				if (seen == index)
					return c;
				seen++;
			}
		}
		Node made = null;
		for (; seen <= index; seen++) {
			made = new Node(name);
			parent.children.add(made);
		}
		return made;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (!fragment)
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append(indent ? "\r\n" : "");
		for (Node n : root.children)
			write(n, sb, 0);
		return sb.toString();
	}

	private void write(Node n, StringBuilder sb, int depth) {
		if (indent)
			for (int i = 0; i < depth; i++)
				sb.append('\t');
		sb.append('<').append(n.name);
		for (String[] a : n.attributes)
			sb.append(' ').append(a[0]).append("=\"").append(StringUtils2.escapeXml(a[1])).append('"');
		if (n.children.isEmpty() && n.text.length() == 0) {
			sb.append("/>");
		} else {
			sb.append('>').append(StringUtils2.escapeXml(n.text));
			if (!n.children.isEmpty()) {
				if (indent)
					sb.append("\r\n");
				for (Node c : n.children)
					write(c, sb, depth + 1);
				if (indent)
					for (int i = 0; i < depth; i++)
						sb.append('\t');
			}
			sb.append("</").append(n.name).append('>');
		}
		if (indent)
			sb.append("\r\n");
	}
}
