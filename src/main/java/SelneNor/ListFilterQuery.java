/*
 * Collects filter values according to the current mode and writes them as XML elements. Values are
 * stored by addValue: the two list modes append comma-separated parts, and the two with-children
 * modes keep a single value. writeXml emits only one kind of element, chosen by a fixed priority,
 * and hasValues reports whether any kind was set.
 */
package SelneNor;

import java.util.Vector;

/**
 * A list filter that writes ListID, FullName, ListIDWithChildren or
 * FullNameWithChildren elements.
 */
class ListFilterQuery extends EnumBase {
	/**
	 * ListID and FullName values in insertion order.
	 */
	private Vector listIds = new Vector();
	private Vector fullNames = new Vector();

	/**
	 * Single values; each later add replaces the earlier one.
	 */
	private String listIdWithChildren = null;
	private String fullNameWithChildren = null;

	// default to full names.
	private ListElementType mode = ListElementType.FULL_NAME;

	/**
	 * Construct the list filter query with the specified element name.
	 */
	protected ListFilterQuery(String name) {
		super(name);
	}

	public Vector getListIds() {
		return this.listIds;
	}

	public Vector getFullNames() {
		return this.fullNames;
	}

	public String getFullNameWithChildren() {
		return this.fullNameWithChildren;
	}

	public void setFullNameWithChildren(String value) {
		this.fullNameWithChildren = value;
	}

	public String getListIdWithChildren() {
		return this.listIdWithChildren;
	}

	public void setListIdWithChildren(String value) {
		this.listIdWithChildren = value;
	}

	public void setMode(ListElementType value) {
		this.mode = value;
	}

	public ListElementType getMode() {
		return this.mode;
	}

	/**
	 * Null or empty input is ignored. The mode is read at each call, so switching modes between
	 * calls keeps values from both.
	 */
	public void addValue(String value) {
		if (StringUtils2.isNullOrEmpty(value))
			return;

		if (getMode() == ListElementType.FULL_NAME_WITH_CHILDREN) {
			setFullNameWithChildren(value);
		} else if (getMode() == ListElementType.LIST_ID_WITH_CHILDREN) {
			setListIdWithChildren(value);
		} else if ((getMode() == ListElementType.LIST_ID)
				|| (getMode() == ListElementType.FULL_NAME)) {
			// These are also comma-delimited
			DelimitedTextReader reader = new DelimitedTextReader(value, ",", "\r\n",
												  false);

			// Only the first row the reader returns is used. With FULL_NAME mode, "A,B" appends
			// "A" and then "B".
			Vector parts = (Vector) reader.getRows().get(0);
			for (int i = 0; i < parts.size(); i++) {
				if (getMode() == ListElementType.LIST_ID)
					getListIds().add(parts.elementAt(i));
				else if (getMode() == ListElementType.FULL_NAME)
					getFullNames().add(parts.elementAt(i));
			}
		}
	}

	@Override
	protected void writeXml(StringBuffer sb) {
		// Priority is list IDs, then full names, then ListIDWithChildren, then
		// FullNameWithChildren. Once one kind is written, the others are left out even if they are
		// set.
		if (this.listIds.size() > 0) {
			for (int i = 0; i < this.listIds.size(); i++) {
				EnumBase id = new EnumBase("ListID",
														(String) this.listIds.elementAt(i));
				id.appendTo(sb);
			}
		} else if (this.fullNames.size() > 0) {
			for (int i = 0; i < this.fullNames.size(); i++) {
				EnumBase name = new EnumBase("FullName",
														  (String) this.fullNames.elementAt(i));
				name.appendTo(sb);
			}
		} else if (!StringUtils2.isNullOrEmpty(this.listIdWithChildren)) {
			EnumBase idwc = new EnumBase("ListIDWithChildren",
														   this.listIdWithChildren);
			idwc.appendTo(sb);
		} else if (!StringUtils2.isNullOrEmpty(this.fullNameWithChildren)) {
			EnumBase namewc = new EnumBase("FullNameWithChildren",
															this.fullNameWithChildren);
			namewc.appendTo(sb);
		}
	}

	@Override
	public boolean hasValues() {
		// True when any of the four kinds holds a value, whatever the current mode.
		return this.listIds.size() > 0 || this.fullNames.size() > 0
				|| !StringUtils2.isNullOrEmpty(listIdWithChildren)
				|| !StringUtils2.isNullOrEmpty(fullNameWithChildren);
	}
}
