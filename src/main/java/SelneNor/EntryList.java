/*
 * Keeps a Vector of FeedEntry objects in step with the "entry" children of an XmlElement, so each
 * add, remove, set or clear is mirrored on the element. List index 0 maps to the first "entry"
 * child that findEntryIndex finds. addRaw changes only the list.
 */
package SelneNor;

import java.util.Vector;

class EntryList extends Vector implements Cloneable {

	XmlElement source;

	EntryList(XmlElement data) {
		this.source = data;
	}

	private int findEntryIndex() {
		int i = 0;
		int size = source.size();

		while ((i < size) && !source.get(i).getName().equals("entry"))
			i++;

		// With no "entry" child the offset is 0, so list index ix maps straight to child ix.
		if (i == size)
			return 0;
		return i;
	}

	@Override
	public void add(int ix, Object o) {
		int n = this.findEntryIndex();
		this.source.insert(((FeedEntry) o).getKey(), n + ix);
		super.add(ix, o);
	}

	@Override
	public boolean add(Object o) {
		this.source.append(((FeedEntry) o).getKey());
		return super.add(o);
	}

	public void addRaw(Object o) {
		super.add(o);
	}

	@Override
	public void clear() {
		while (this.source.find("entry") != null)
			this.source.removeFirst("entry");
		super.clear();
	}

	@Override
	public boolean remove(Object o) {
		this.source.removeItem(((FeedEntry) o).getKey());
		return super.remove(o);
	}

	@Override
	public Object remove(int ix) {
		int n = this.findEntryIndex();
		this.source.removeAt(n + ix);
		return super.remove(ix);
	}

	@Override
	public Object set(int ix, Object o) {
		Object old = this.remove(ix);
		this.add(ix, o);
		return old;
	}
}
