package SelneNor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the script engine (scripts, their resources and errors). The string, number and path
 * helpers scripts use come from StringUtils2.
 */
public class PathJoiner extends StringUtils2 {

	/** Opens a resource of the driver's class path ("folder/file.rsd", or "jar://folder/file.rsd"). */
	public static InputStream openJarEntry(String path) throws IOException {
		String name = stripJarPrefix(path).replace('\\', '/');
		while (name.startsWith("/"))
			name = name.substring(1);
		InputStream in = PathJoiner.class.getClassLoader().getResourceAsStream(name);
		if (in == null)
			throw new IOException("Resource not found: " + path);
		return in;
	}

	/** The text a script error is reported with where it carries no message: its code and its details. */
	public static String describeError(QbException3 e) {
		String code = isNullOrEmpty(e.getCode()) ? "error" : e.getCode();
		String details = e.getDetails();
		return "[" + code + "]" + (isNullOrEmpty(details) ? " " + getClassName(e) : " " + details);
	}

	// ---------------------------------------------------------------- the script engine

	/** Evaluates a value with attribute references against a context. */
	public static String evaluate(RequestContext context, String expression) throws QbException3 {
		return context.evaluate(expression);
	}

	/** The full path of a file named relative to the engine's location. */
	public static String join(RequestContext context, String path) {
		return context.resolvePath(path);
	}

	/** The path of a script named in another: relative to the folder of the target name. */
	public static String resolve(RequestContext context, String targetName, String sourcePath) {
		if (isEmpty(sourcePath))
			return context.resolvePath(targetName);
		if (isEmpty(targetName) || new java.io.File(sourcePath).isAbsolute() || sourcePath.startsWith("~"))
			return context.resolvePath(sourcePath);
		return context.resolvePath(combinePath(targetName, sourcePath));
	}

	/** Splits a location into its path and label, setting its query parameters on an item. */
	public static void parse(String location, DataItem data, String[] parts) {
		UrlUtil.parse(location, data, parts);
	}

	/** The error code of an operation's failures: the operation name without its package. */
	public static String sourceOf(String operationId) {
		if (operationId == null)
			return "rsb:call";
		int dot = operationId.lastIndexOf('.');
		return dot >= 0 ? operationId.substring(dot + 1) : operationId;
	}

	/** A declared attribute name read as a descriptor; null when it is not a valid name. */
	public static AttrDescriptor parseAttrName(String name) {
		return AttrDescriptor.parse(name);
	}

	public static AttrDescriptor findDescriptor(String name) {
		return AttrDescriptor.parse(name);
	}

	public static AttrDescriptor getDescriptor(String name) {
		return AttrDescriptor.parse(name);
	}

	/** Replaces the missing values of an item with empty ones. */
	public static void normalize(DataItem item) {
		java.util.Vector names = item.getFieldNames(null);
		for (int i = 0; i < names.size(); i++) {
			String n = (String) names.elementAt(i);
			java.util.Vector values = item.getValues(n, false);
			boolean changed = false;
			for (int k = 0; k < values.size(); k++) {
				if (values.elementAt(k) == null) {
					values.setElementAt("", k);
					changed = true;
				}
			}
			if (changed)
				item.setList(n, values);
		}
	}

	/** The URL the current web request was made to; empty when there is none. */
	public static String getServiceUrl() {
		RecordSource web = RequestContext2.get();
		return web == null ? "" : emptyIfNull(web.getRequestUrl());
	}

	/** The URL of the web application serving the current request; empty when there is none. */
	public static String getBaseUrl() {
		String url = getServiceUrl();
		int slash = url.lastIndexOf('/');
		return slash > url.indexOf("//") + 1 ? url.substring(0, slash) : url;
	}

	/** Sets an option of a request (e.g. FormatAsEntry). */
	public static void setOption(String name, RequestContext.Request request) {
		request.options.put(name.toLowerCase(), "true");
	}

	public static boolean hasOption(String name, RequestContext.Request request) {
		return request.options.containsKey(name.toLowerCase());
	}

	/**
	 * Reads the keys of an OData path (<code>Customers(12)</code>, <code>Orders(Id=1,Line='a')</code>)
	 * into an item; a single unnamed key is _defaultVALUE. True when the path addresses an entry.
	 */
	public static boolean parsePath(String path, DataItem keys) {
		if (isEmpty(path))
			return false;
		int open = path.indexOf('(');
		int close = path.lastIndexOf(')');
		if (open < 0 || close < open)
			return false;
		String inner = path.substring(open + 1, close).trim();
		if (inner.length() == 0)
			return false;
		java.util.Vector parts = ValueExpression.splitOutside(inner, ',');
		for (int i = 0; i < parts.size(); i++) {
			String part = ((String) parts.elementAt(i)).trim();
			int eq = part.indexOf('=');
			String name = eq > 0 ? part.substring(0, eq).trim() : "_defaultVALUE";
			String value = (eq > 0 ? part.substring(eq + 1) : part).trim();
			if (value.length() >= 2 && value.charAt(0) == '\'' && value.charAt(value.length() - 1) == '\'')
				value = value.substring(1, value.length() - 1).replace("''", "'");
			keys.set(name, value);
		}
		return true;
	}

	public static boolean parseKeys(String path, DataItem keys) {
		return parsePath(path, keys);
	}

	/**
	 * Reads posted entry data into an item: a JSON object's members, or the leaf elements of an
	 * XML (Atom) entry by local name.
	 */
	public static void parsePostData(RequestContext context, DataItem into, String data, boolean isJson) throws QbException3 {
		if (isEmpty(data))
			return;
		if (isJson) {
			parseJsonObject(data.trim(), into);
		} else {
			ScriptParser parser = new ScriptParser(null, null);
			parser.setLenient(true);
			parser.parse(data);
			addLeaves(parser.root, into);
		}
	}

	/** Reads the leaf elements of an XML fragment into a row, by local name. */
	public static void parseInto(String xml, ParamMap row, boolean overwrite) throws QbException3 {
		DataItem item = new DataItem();
		parsePostData(null, item, xml, false);
		copyParams(new HtcResult(item), row, overwrite);
	}

	private static void addLeaves(ElementNode node, DataItem into) {
		java.util.Vector kids = node.getChildren();
		for (int i = 0; i < kids.size(); i++) {
			ElementNode child = (ElementNode) kids.elementAt(i);
			if (child.getChildren().size() == 0) {
				if (!"true".equalsIgnoreCase(child.getAttribute("null")))
					into.add(child.localName, child.getText());
			} else {
				addLeaves(child, into);
			}
		}
	}

	private static void parseJsonObject(String s, DataItem into) throws QbException3 {
		if (!s.startsWith("{") || !s.endsWith("}"))
			throw new QbException3("rsb:postdata", "The posted data is not a JSON object.");
		java.util.Vector members = ValueExpression.splitOutside(s.substring(1, s.length() - 1), ',');
		for (int i = 0; i < members.size(); i++) {
			String m = ((String) members.elementAt(i)).trim();
			if (m.length() == 0)
				continue;
			int colon = m.indexOf(':', m.startsWith("\"") ? m.indexOf('"', 1) : 0);
			if (colon < 0)
				throw new QbException3("rsb:postdata", "Invalid JSON member: " + m);
			String name = unquoteJson(m.substring(0, colon).trim());
			String value = m.substring(colon + 1).trim();
			if (value.equals("null"))
				continue;
			into.add(name, value.startsWith("\"") ? unquoteJson(value) : value);
		}
	}

	private static String unquoteJson(String s) {
		if (s.length() < 2 || s.charAt(0) != '"')
			return s;
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < s.length() - 1; i++) {
			char ch = s.charAt(i);
			if (ch == '\\' && i + 1 < s.length() - 1) {
				char n = s.charAt(++i);
				if (n == 'n') sb.append('\n');
				else if (n == 't') sb.append('\t');
				else if (n == 'r') sb.append('\r');
				else if (n == 'u' && i + 4 < s.length()) {
					sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
					i += 4;
				} else sb.append(n);
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/** Copies the attributes of one row to another; without overwrite only those not set there. */
	public static void copyParams(ParamMap from, ParamMap to, boolean overwrite) throws QbException3 {
		if (from == null || to == null)
			return;
		String[] names = from.getNames();
		for (int i = 0; i < names.length; i++) {
			if (!overwrite && to.countValues(names[i]) > 0)
				continue;
			to.clearValues(names[i]);
			int n = from.countValues(names[i]);
			for (int k = 0; k < n; k++)
				to.addValue(names[i], from.getValueAt(names[i], k));
		}
	}

	public static void copyValues(ParamMap from, ParamMap to, boolean overwrite) throws QbException3 {
		copyParams(from, to, overwrite);
	}

	public static void applyOptions(ParamMap from, ParamMap to, boolean overwrite) throws QbException3 {
		copyParams(from, to, overwrite);
	}

	public static void applyParams(ParamMap from, ParamMap to, boolean overwrite) throws QbException3 {
		copyParams(from, to, overwrite);
	}

	/** Opens a file named relative to the engine's location for reading. */
	public static java.io.InputStream openInputStream(RequestContext3 context, String name) throws QbException3 {
		try {
			return new java.io.FileInputStream(context.resolvePath(name));
		} catch (java.io.IOException e) {
			throw new QbException3("rsb:file", "Could not open the file " + name + ": " + e.getMessage());
		}
	}

	/** Opens a file named relative to the engine's location for writing. */
	public static java.io.OutputStream openOutputStream(RequestContext3 context, String name, boolean append) throws QbException3 {
		try {
			return new java.io.FileOutputStream(context.resolvePath(name), append);
		} catch (java.io.IOException e) {
			throw new QbException3("rsb:file", "Could not open the file " + name + ": " + e.getMessage());
		}
	}

	/** Writes a text (UTF-8) to a file named relative to the engine's location. */
	public static void writeFile(RequestContext3 context, String text, String name, boolean append) throws QbException3 {
		java.io.OutputStream out = openOutputStream(context, name, append);
		try {
			out.write(toBytes(text));
		} catch (java.io.IOException e) {
			throw new QbException3("rsb:file", "Could not write the file " + name + ": " + e.getMessage());
		} finally {
			try {
				out.close();
			} catch (java.io.IOException e) {
				// closing after the write
			}
		}
	}

	/** The script file of a table or operation: its name with .rsd unless it has an extension. */
	public static String resolveName(RequestContext3 context, String name) {
		String base = name.replace('\\', '/');
		return base.substring(base.lastIndexOf('/') + 1).indexOf('.') >= 0 ? name : name + ".rsd";
	}

	/** The name of a table or operation as shown: its file name without folder or extension. */
	public static String resolveDisplayName(RequestContext3 context, String name) {
		return ValidationVisitor.getBaseName(name);
	}

	/**
	 * A connection to the scripts database, from the system properties rsb.database.url, .user
	 * and .password; null when none is configured or it cannot be opened.
	 */
	public static java.sql.Connection connect() {
		String url = System.getProperty("rsb.database.url");
		if (isEmpty(url))
			return null;
		try {
			return java.sql.DriverManager.getConnection(url, System.getProperty("rsb.database.user"), System.getProperty("rsb.database.password"));
		} catch (java.sql.SQLException e) {
			return null;
		}
	}
}
