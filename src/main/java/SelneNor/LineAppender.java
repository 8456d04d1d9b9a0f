/*
 * A BaseField whose add wraps each line in an EarningsItem and stores it in the inherited items
 * list.
 */
package SelneNor;

class LineAppender extends BaseField {
	LineAppender(Object parent, String name, String style, String prefix, String numformat, int datatype, int sqltype, int nullable) {
		super(parent, name, style, prefix, numformat, datatype, sqltype, nullable);
	}

	@Override
	public void add(String line) {
		items.add(new EarningsItem(line));
	}
}
