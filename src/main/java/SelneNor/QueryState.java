/*
 * A plain record of public fields, with a static copy that builds a new instance. Scalar and
 * object fields are assigned directly, and data goes through StringUtils2.copyOf. The stack,
 * properties and children containers are new in each instance and are refilled with the source's
 * elements. The copy therefore has its own containers, but the elements inside them are the same
 * objects.
 */
package SelneNor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class QueryState {
	public String title;

	public boolean enabled = false;

	public MessageType owner;

	public String path;

	/**
	 * Every instance gets its own stack, table and vector, so copy fills fresh containers rather
	 * than sharing the source's.
	 */
	public Stack stack = new Stack();

	public Hashtable properties = new Hashtable();

	public Vector children = new Vector();

	public String prefix;

	public String suffix;

	public String encoding;

	public byte[] data;

	public boolean cached;

	public boolean dirty;

	public String mimeType;

	public String charset;

	public boolean compressed;

	public String version;

	public boolean readOnly;

	public boolean hidden;

	/**
	 * visible starts true, while every other boolean flag here starts false.
	 */
	public boolean visible = true;

	public String label;

	public String description;

	public String url;

	public String host;

	public String user;

	public String secret;

	public String token;

	public String region;

	public String locale;

	public String scheme;

	public String query;

	public String fragment;

	public String keyword;

	public String category;

	public boolean valid;

	public static QueryState copy(QueryState source) {
		QueryState target = new QueryState();
		target.title = source.title;
		target.enabled = source.enabled;
		target.owner = source.owner;
		target.path = source.path;
		target.prefix = source.prefix;
		target.suffix = source.suffix;
		target.encoding = source.encoding;
		// data goes through StringUtils2.copyOf, while every other reference field is assigned
		// directly.
		target.data = StringUtils2.copyOf(source.data);
		target.cached = source.cached;
		target.dirty = source.dirty;
		target.mimeType = source.mimeType;
		target.charset = source.charset;
		target.compressed = source.compressed;
		target.version = source.version;
		target.readOnly = source.readOnly;
		target.hidden = source.hidden;
		target.visible = source.visible;
		target.label = source.label;
		target.description = source.description;
		target.url = source.url;
		target.host = source.host;
		target.user = source.user;
		target.secret = source.secret;
		target.token = source.token;
		target.region = source.region;
		target.locale = source.locale;
		target.scheme = source.scheme;
		target.query = source.query;
		target.fragment = source.fragment;
		target.keyword = source.keyword;
		target.category = source.category;
		target.valid = source.valid;
		// Pushing from index 0 upward keeps the bottom-to-top order, so the copy's top element
		// matches the source's.
		for (int i = 0; i < source.stack.size(); i++)
			target.stack.push(source.stack.get(i));
		// Entries are put one by one; keys and values are the same objects as in the source.
		Enumeration e = source.properties.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			target.properties.put(key, source.properties.get(key));
		}
		// The children elements are shared with the source; only the vector itself is new.
		target.children.addAll(source.children);
		return target;
	}
}
