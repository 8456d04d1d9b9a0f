/*
 * A field whose addEntry wraps each incoming string in a MarkupRateItem and adds it to the
 * inherited items collection.
 */
package SelneNor;

class ItemCollector extends BaseField {

	ItemCollector(Object owner, String name, String label, String category, String format, int order, int width, int flags) {
		super(owner,name,label,category,format,order,width,flags);
	}

	@Override
	public void addEntry(String value) {
		items.add(new MarkupRateItem(value));
	}

}
