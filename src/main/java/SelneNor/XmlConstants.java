package SelneNor;

import java.util.Vector;

/**
 * A node of a JSON document tree: an object, an array or a simple value, with its member name (empty
 * for array elements), its value text and how that text is written (its style). write() gives the
 * node's value as JSON text.
 */
public class XmlConstants implements FlatRecord {

	public static final int OBJECT = 1;
	public static final int ARRAY = 2;
	public static final int VALUE = 3;
	public static final int OBJECT_NODE = OBJECT;
	public static final int ARRAY_NODE = ARRAY;
	public static final int VALUE_NODE = VALUE;

	/** A value written as a JSON number, boolean, null or embedded object/array where it reads as one, else as a string. */
	public static final int STYLE_DEFAULT = 0;
	/** A value written as it is (a number, boolean or null as read). */
	public static final int PLAIN_VALUE = 1;
	/** A value always written as a JSON string. */
	public static final int QUOTED_VALUE = 2;
	public static final int STRING_TYPE = QUOTED_VALUE;
	/** A value written as null. */
	public static final int STYLE_NULL = 3;

	private int type;
	private String name;
	private String value;
	private int style;
	private XmlConstants parent;
	private Vector<XmlConstants> children = new Vector<XmlConstants>();

	public XmlConstants(int type) {
		this(type, "", "", STYLE_DEFAULT);
	}

	public XmlConstants(int type, String name) {
		this(type, name, "", STYLE_DEFAULT);
	}

	public XmlConstants(int type, String name, String value) {
		this(type, name, value, STYLE_DEFAULT);
	}

	public XmlConstants(int type, String name, String value, int style) {
		this.type = type;
		this.name = name == null ? "" : name;
		this.value = value;
		this.style = style;
	}

	/** A node holding (copies of the list of) the given children. */
	public XmlConstants(int type, String name, String value, int style, Vector<XmlConstants> children) {
		this(type, name, value, style);
		if (children != null) {
			for (XmlConstants child : children) {
				child.parent = this;
				this.children.add(child);
			}
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) throws QbException3 {
		if (type != OBJECT && type != ARRAY && type != VALUE)
			throw new QbException3("JSON", "Unknown node type: " + type);
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setValueType(int style) {
		setStyle(style);
	}

	public XmlConstants getParent() {
		return parent;
	}

	public void setParent(XmlConstants parent) {
		this.parent = parent;
	}

	public Vector<XmlConstants> getChildren() {
		return children;
	}

	public XmlConstants getChild(int index) {
		return children.get(index);
	}

	/** Adds a child (last); the child is then this node's. */
	public void addChild(XmlConstants child) throws QbException3 {
		if (child == null)
			throw new QbException3("JSON", "A node to add must be given.");
		for (XmlConstants n = this; n != null; n = n.parent) {
			if (n == child)
				throw new QbException3("JSON", "A node cannot be added below itself.");
		}
		child.parent = this;
		children.add(child);
	}

	public void clearChildren() {
		children = new Vector<XmlConstants>();
	}

	// ---------------------------------------------------------------- as a record to flatten

	/** The member name, or the index (an Integer) of an element of an array. */
	@Override
	public Object getKey() {
		if (parent != null && parent.type == ARRAY)
			return Integer.valueOf(parent.children.indexOf(this));
		return name;
	}

	@Override
	public boolean isObject() {
		return type == OBJECT;
	}

	@Override
	public boolean isArray() {
		return type == ARRAY;
	}

	@Override
	public int getCount() {
		return children.size();
	}

	/** The node as one column: an object or array as its JSON text, a value as its text. */
	@Override
	public FlatRow toRow() {
		String key = String.valueOf(getKey());
		if (type != VALUE) {
			StringBuilder sb = new StringBuilder();
			write("", sb, true);
			return new FlatRow(key, type == OBJECT ? "object" : "array", sb.toString());
		}
		if (value == null || style == STYLE_NULL || (style != QUOTED_VALUE && value.equals("null")))
			return new FlatRow(key, "null", null);
		if (style != QUOTED_VALUE && (value.equals("true") || value.equals("false")))
			return new FlatRow(key, "boolean", value);
		if (style != QUOTED_VALUE && isJsonLiteral(value))
			return new FlatRow(key, "number", value);
		return new FlatRow(key, "string", value);
	}

	/**
	 * Writes the node's value as JSON: compact on one line, or else one member or element a line,
	 * indented by two spaces a level below the given indent.
	 */
	public void write(String indent, StringBuilder sb, boolean compact) {
		if (type == VALUE) {
			writeValue(sb);
			return;
		}
		boolean isObject = type == OBJECT;
		sb.append(isObject ? '{' : '[');
		String inner = indent + "  ";
		for (int i = 0; i < children.size(); i++) {
			XmlConstants child = children.get(i);
			if (i > 0)
				sb.append(',');
			if (!compact)
				sb.append('\n').append(inner);
			if (isObject)
				sb.append('"').append(StringUtils2.escapeJson(child.name)).append(compact ? "\":" : "\": ");
			child.write(inner, sb, compact);
		}
		if (!compact && children.size() > 0)
			sb.append('\n').append(indent);
		sb.append(isObject ? '}' : ']');
	}

	private void writeValue(StringBuilder sb) {
		if (value == null || style == STYLE_NULL) {
			sb.append("null");
		} else if (style == PLAIN_VALUE) {
			sb.append(value.length() == 0 ? "null" : value);
		} else if (style == STYLE_DEFAULT && (isJsonLiteral(value) || value.startsWith("[") || value.startsWith("{"))) {
			sb.append(value);
		} else {
			sb.append('"').append(StringUtils2.escapeJson(value)).append('"');
		}
	}

	private static boolean isJsonLiteral(String s) {
		return s.equals("true") || s.equals("false") || s.equals("null")
			|| s.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");
	}
}
