package SelneNor;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Helpers the XML and JSON item builders (XmlBase, JsonBase) share: whether an item holds values,
 * a fresh item made like another, and the tables of collected values put in name order (items
 * with full metadata get their fields in a fixed order).
 */
final class ItemUtils {

	private ItemUtils() {
	}

	/** Whether the item holds at least one value (with full metadata, a value may be null). */
	static boolean hasValues(ParamMap item, boolean full) throws QbException3 {
		if (item == null)
			return false;
		String[] names = item.getNames();
		for (int i = 0; i < names.length; i++) {
			if (item.countValues(names[i]) > 0 && (full || item.getValue(names[i]) != null))
				return true;
		}
		return false;
	}

	/** A new, empty item of the context, named and set up like the given one. */
	static ParamMap copyItem(RequestContext3 context, ParamMap like, boolean full) {
		ParamMap item = context.createItem();
		if (full)
			item.setEnabled(true);
		if (like != null && !StringUtils2.isEmpty(like.getSource()))
			item.setName(like.getSource());
		return item;
	}

	static ParamMap newItem(RequestContext3 context, ParamMap like, boolean full) {
		return copyItem(context, like, full);
	}

	/** The table of repeated values, its names given in order. */
	static Hashtable<String, Vector<String>> prepareRepeated(Hashtable<String, Vector<String>> values) {
		return new SortedTable<Vector<String>>(values);
	}

	static Hashtable<String, Vector<String>> sortLists(Hashtable<String, Vector<String>> values) {
		return prepareRepeated(values);
	}

	/** The table of joined values, its names given in order. */
	static Hashtable<String, StringBuilder> prepareCollected(Hashtable<String, StringBuilder> values) {
		return new SortedTable<StringBuilder>(values);
	}

	static Hashtable<String, StringBuilder> sortBuilders(Hashtable<String, StringBuilder> values) {
		return prepareCollected(values);
	}

	/** A table whose keys are enumerated in name order. */
	private static final class SortedTable<V> extends Hashtable<String, V> {
		private static final long serialVersionUID = 1L;

		SortedTable(Map<String, V> values) {
			super();
			if (values != null)
				putAll(values);
		}

		@Override
		public synchronized Enumeration<String> keys() {
			Vector<String> names = new Vector<String>(keySet());
			Collections.sort(names);
			return names.elements();
		}
	}
}
