package SelneNor;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A streaming (event) JSON reader: text given with input() is read as far as it is complete and
 * reported to a JsonEventHandler; flush() ends the document. The parser keeps a stack of the
 * objects ("{"), arrays ("[") and member names open at the point of each event, with the index of
 * the current element of each array (getDepth, getName, getIndex). The document's value is in the
 * element "json" (depth 0), which starts before it and ends after it.
 * <p>
 * Settings (config("Name=Value"); config("Name") returns the value): FireEventsOnBrackets (fire
 * start and end events for "{", "}", "[", "]"), FireEndElementBeforeStackUpdate (fire an end event
 * while its element is still on the stack), TrackNameStackIndexes, CacheContent. With validation
 * (the default) a malformed text is an error; without it the parser reports the error to the handler,
 * skips what it cannot read and goes on.
 */
public class JsonParser {

	private static final int EXPECT_VALUE = 0;          // a value (the document, after ':' or after ',' in an array)
	private static final int EXPECT_VALUE_OR_END = 1;   // after '['
	private static final int EXPECT_NAME_OR_END = 2;    // after '{'
	private static final int EXPECT_NAME = 3;           // after ',' in an object
	private static final int EXPECT_COLON = 4;          // after a member name
	private static final int EXPECT_COMMA_OR_END = 5;   // after a value in an object or array
	private static final int EXPECT_NOTHING = 6;        // after the document's value

	private final JsonEventHandler handler;
	private final Hashtable<String, String> settings = new Hashtable<String, String>();
	private boolean validate = true;
	private boolean buildDom = false;

	private final StringBuilder pending = new StringBuilder();
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<Integer> indexes = new ArrayList<Integer>();
	private int expect = EXPECT_VALUE;

	public JsonParser(JsonEventHandler handler) {
		this.handler = handler;
		settings.put("fireeventsonbrackets", "false");
		settings.put("fireendelementbeforestackupdate", "false");
		settings.put("tracknamestackindexes", "true");
		settings.put("cachecontent", "true");
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setBuildDom(boolean buildDom) {
		this.buildDom = buildDom;
		settings.put("builddom", String.valueOf(buildDom));
	}

	/** Sets a setting ("Name=Value") or, given only a name, returns its value. */
	public String config(String setting) throws QbException3 {
		if (setting == null)
			throw new QbException3("JsonParser", "A setting must be given.");
		int eq = setting.indexOf('=');
		String name = (eq < 0 ? setting : setting.substring(0, eq)).trim().toLowerCase();
		if (!settings.containsKey(name))
			throw new QbException3("JsonParser", "Unknown setting: " + setting.substring(0, eq < 0 ? setting.length() : eq).trim());
		if (eq < 0)
			return settings.get(name);
		String value = setting.substring(eq + 1).trim();
		if (name.equals("builddom"))
			buildDom = isTrue(value);
		settings.put(name, value);
		return "";
	}

	/** Reads a whole document. */
	public void parse(String text) throws QbException3 {
		input(text);
		flush();
	}

	/** Reads the given part of the document as far as it is complete. */
	public void input(String text) throws QbException3 {
		if (text != null)
			pending.append(text);
		read(false);
	}

	/** Reads the rest of the document and ends it; the parser is then ready for a new one. */
	public void flush() throws QbException3 {
		read(true);
		boolean complete = pending.length() == 0 && names.isEmpty() && expect == EXPECT_NOTHING;
		pending.setLength(0);
		names.clear();
		indexes.clear();
		expect = EXPECT_VALUE;
		if (!complete)
			error(3, "Unexpected end of the JSON document.");
	}

	/** The number of objects, arrays and member names open. */
	public int getDepth() {
		return names.size();
	}

	/** The element at a depth (0 is the outermost): "{", "[" or a member name. */
	public String getName(int depth) {
		return (depth >= 0 && depth < names.size()) ? names.get(depth) : "";
	}

	/** The index of the current element of the array at a depth; 0 for other elements. */
	public int getIndex(int depth) {
		return (depth >= 0 && depth < indexes.size()) ? indexes.get(depth) : 0;
	}

	private void read(boolean atEnd) throws QbException3 {
		int pos = 0;
		int len = pending.length();
		while (pos < len) {
			char ch = pending.charAt(pos);
			int next;
			if (Character.isWhitespace(ch)) {
				next = pos;
				while (next < len && Character.isWhitespace(pending.charAt(next)))
					next++;
				if (next == len && !atEnd)
					break;
				handler.onWhitespace(pending.substring(pos, next));
			} else if (ch == '/') {
				next = readComment(pos, atEnd);
				if (next < 0)
					break;
			} else if (ch == '"') {
				next = stringEnd(pos);
				if (next < 0) {
					if (!atEnd)
						break;
					error(2, "Unterminated string.");
					next = len;
				} else {
					token(pending.substring(pos, next), true);
				}
			} else if (ch == '{' || ch == '[') {
				open(ch);
				next = pos + 1;
			} else if (ch == '}' || ch == ']') {
				close(ch);
				next = pos + 1;
			} else if (ch == ':') {
				if (expect == EXPECT_COLON)
					expect = EXPECT_VALUE;
				else
					error(1, "Unexpected ':'.");
				next = pos + 1;
			} else if (ch == ',') {
				if (expect == EXPECT_COMMA_OR_END)
					expect = "[".equals(top()) ? EXPECT_VALUE : EXPECT_NAME;
				else
					error(1, "Unexpected ','.");
				next = pos + 1;
			} else {
				next = pos;
				while (next < len && "{}[]:,\"/".indexOf(pending.charAt(next)) < 0 && !Character.isWhitespace(pending.charAt(next)))
					next++;
				if (next == len && !atEnd)
					break;
				token(pending.substring(pos, next), false);
			}
			pos = next;
		}
		pending.delete(0, pos);
	}

	/** The index after the closing quote of the string starting at pos; -1 where it is not complete. */
	private int stringEnd(int pos) {
		for (int i = pos + 1; i < pending.length(); i++) {
			char c = pending.charAt(i);
			if (c == '\\')
				i++;
			else if (c == '"')
				return i + 1;
		}
		return -1;
	}

	/** Reads a comment (slash-star or slash-slash); -1 where more text is needed. */
	private int readComment(int pos, boolean atEnd) throws QbException3 {
		int len = pending.length();
		if (pos + 1 >= len) {
			if (!atEnd)
				return -1;
			error(1, "Unexpected '/'.");
			return len;
		}
		char kind = pending.charAt(pos + 1);
		int end;
		if (kind == '*') {
			end = pending.indexOf("*/", pos + 2);
			if (end < 0) {
				if (!atEnd)
					return -1;
				error(2, "Unterminated comment.");
				return len;
			}
			handler.onComment(pending.substring(pos + 2, end));
			return end + 2;
		}
		if (kind == '/') {
			end = pos + 2;
			while (end < len && pending.charAt(end) != '\n' && pending.charAt(end) != '\r')
				end++;
			if (end == len && !atEnd)
				return -1;
			handler.onComment(pending.substring(pos + 2, end));
			return end;
		}
		error(1, "Unexpected '/'.");
		return pos + 1;
	}

	/**
	 * Opens the document's element "json" (the root of every path, e.g. /json/customers) before
	 * the document's value.
	 */
	private void beginDocument() {
		if (names.isEmpty() && expect == EXPECT_VALUE) {
			push(ROOT);
			handler.onStartElement(ROOT);
		}
	}

	/** The element the document's value is in. */
	public static final String ROOT = "json";

	/** A string, number or literal: a member name where one is expected, else a value. */
	private void token(String text, boolean quoted) throws QbException3 {
		beginDocument();
		if (expect == EXPECT_NAME_OR_END || expect == EXPECT_NAME) {
			if (!quoted)
				error(1, "A member name must be a string: " + text);
			String name = StringUtils2.unescapeJson(quoted ? text.substring(1, text.length() - 1) : text);
			push(name);
			handler.onStartElement(name);
			expect = EXPECT_COLON;
			return;
		}
		if (expect != EXPECT_VALUE && expect != EXPECT_VALUE_OR_END) {
			error(1, "Unexpected value: " + text);
			return;
		}
		if (!quoted && !isLiteral(text))
			error(1, "Invalid value: " + text);
		handler.onValue(text);
		valueDone();
	}

	private void open(char ch) throws QbException3 {
		beginDocument();
		if (expect != EXPECT_VALUE && expect != EXPECT_VALUE_OR_END) {
			error(1, "Unexpected '" + ch + "'.");
			if (expect == EXPECT_NOTHING)
				return;
		}
		String name = String.valueOf(ch);
		push(name);
		if (isTrue(settings.get("fireeventsonbrackets")))
			handler.onStartElement(name);
		expect = ch == '{' ? EXPECT_NAME_OR_END : EXPECT_VALUE_OR_END;
	}

	private void close(char ch) throws QbException3 {
		String opener = ch == '}' ? "{" : "[";
		String top = top();
		if (!opener.equals(top) || (expect != EXPECT_COMMA_OR_END && expect != (ch == '}' ? EXPECT_NAME_OR_END : EXPECT_VALUE_OR_END))) {
			error(1, "Unexpected '" + ch + "'.");
			if (!"{".equals(top) && !"[".equals(top))
				return;
		}
		end(String.valueOf(ch));
		valueDone();
	}

	/** After a value: ends the member it is the value of, or moves to the next element of its array. */
	private void valueDone() {
		String parent = top();
		if (parent == null) {
			expect = EXPECT_NOTHING;
			return;
		}
		if (parent.equals("[")) {
			if (names.size() > 0 && !isBracket(lastEvent))
				handler.onEndElement("");
			int last = indexes.size() - 1;
			indexes.set(last, indexes.get(last) + 1);
		} else if (!parent.equals("{")) {
			end(parent);
			if (top() != null && top().equals("[")) {
				int last = indexes.size() - 1;
				indexes.set(last, indexes.get(last) + 1);
			}
		}
		expect = top() == null ? EXPECT_NOTHING : EXPECT_COMMA_OR_END;
		lastEvent = null;
	}

	private String lastEvent;

	/** Fires the end event of the top element and takes it off the stack, in the order set. */
	private void end(String event) {
		boolean before = isTrue(settings.get("fireendelementbeforestackupdate"));
		boolean fire = !isBracket(event) || isTrue(settings.get("fireeventsonbrackets"));
		if (before && fire)
			handler.onEndElement(event);
		names.remove(names.size() - 1);
		indexes.remove(indexes.size() - 1);
		if (!before && fire)
			handler.onEndElement(event);
		lastEvent = event;
	}

	private void push(String name) {
		names.add(name);
		indexes.add(0);
	}

	private String top() {
		return names.isEmpty() ? null : names.get(names.size() - 1);
	}

	private static boolean isBracket(String s) {
		return "}".equals(s) || "]".equals(s);
	}

	private static boolean isLiteral(String text) {
		if (text.equals("true") || text.equals("false") || text.equals("null"))
			return true;
		return text.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");
	}

	private static boolean isTrue(String value) {
		return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
	}

	private void error(int code, String description) throws QbException3 {
		handler.onError(code, description);
		if (validate)
			throw new QbException3("JsonParser", description);
	}
}
